/*
 * Holds the seven string fields of a WeChat app-pay order as received, with accessors only; the
 * class neither builds nor sends a request.
 */
package com.zy.elecyc.wxapi;

import java.io.Serializable;

/**
 * The WeChat prepay data of an order, as the pay request needs it.
 */
public class WxPayEntity implements Serializable {
    private String appid;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * A string rather than a number, matching the string field the WeChat pay request takes.
     */
    private String timestamp;
    /**
     * Named packageVal because package is a reserved word in Java and cannot be a field name.
     */
    private String packageVal;
    /**
     * The signature covers the other fields as supplied; nothing here computes or checks it, so
     * the values must be passed on unchanged.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageVal() {
        return packageVal;
    }

    public String getSign() {
        return sign;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setPackageVal(String packageVal) {
        this.packageVal = packageVal;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
