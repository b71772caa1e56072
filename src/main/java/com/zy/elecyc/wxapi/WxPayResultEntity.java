package com.zy.elecyc.wxapi;

import java.io.Serializable;

/**
 * Bus event with the outcome of a WeChat payment; msg explains a failure.
 */
public class WxPayResultEntity implements Serializable {
    /**
     * False unless set; only errCode ERR_OK sets it true.
     */
    private boolean success;
    /**
     * Set on success as well, to errStr or the numeric code.
     */
    private String msg;

    public WxPayResultEntity() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
