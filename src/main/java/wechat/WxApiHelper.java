/*
 * Lazily creates one WeChat API object for the app context and registers the app id with it; the
 * install check goes through that shared instance.
 */
package wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zy.elecyc.AppContext;
import com.zy.elecyc.R;

/**
 * The app's WeChat API, registered with the app's WeChat id (R.string.wechat_app_id) on first use.
 */
public class WxApiHelper {
    private static IWXAPI api;

    /**
     * synchronized so two first calls cannot create and register two instances.
     */
    public static synchronized IWXAPI getWxApi() {
        if (api == null) {
            Context context = AppContext.getContext();
            String appId = context.getString(R.string.wechat_app_id);
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    public static boolean isWxAppInstalled() {
        return getWxApi().isWXAppInstalled();
    }
}
