/*
 * Serializable holder for a created order, filled and read through plain accessors.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * A created order. prepayWithRequestData is the JSON the pay SDK needs (WxPayEntity for wechat).
 */
public class CreateOrderEntity implements Serializable {
    private String orderId;
    /**
     * payType is the text that was sent; it tells which structure prepayWithRequestData holds.
     */
    private String payType;
    /**
     * Kept as a raw JSON string that nothing here parses, so a reader must parse it into the type
     * its payType needs.
     */
    private String prepayWithRequestData;

    public String getOrderId() {
        return orderId;
    }

    public String getPayType() {
        return payType;
    }

    public String getPrepayWithRequestData() {
        return prepayWithRequestData;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPrepayWithRequestData(String prepayWithRequestData) {
        this.prepayWithRequestData = prepayWithRequestData;
    }
}
