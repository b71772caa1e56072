/*
 * Hands each incoming intent to the shared WeChat API object, which calls back onReq or onResp;
 * both paths finish the activity, so it never stays on screen. Only pay responses become a
 * WxPayResultEntity on the bus.
 */
package com.zy.elecyc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import bus.EventBus;
import wechat.WxApiHelper;

/**
 * WeChat returns a payment's result to this screen; it posts the result on the bus for the page
 * that asked for the payment (WebViewActivity) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiHelper.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the intent
        // that created the activity.
        setIntent(intent);
        WxApiHelper.getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayResultEntity result = new WxPayResultEntity();
            result.setSuccess(resp.errCode == BaseResp.ErrCode.ERR_OK);
            // Falls back to the error code when WeChat sends no text, so msg is never empty and is
            // filled on success too; for example, errCode -1 with no errStr gives "-1".
            result.setMsg(TextUtils.isEmpty(resp.errStr) ? String.valueOf(resp.errCode) : resp.errStr);
            EventBus.getDefault().post(result);
        }
        finish();
    }
}
