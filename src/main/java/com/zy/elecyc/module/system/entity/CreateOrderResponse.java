/*
 * Reply wrapper carrying one CreateOrderEntity in data, beside the BaseResponse fields.
 */
package com.zy.elecyc.module.system.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps a created order.
 */
public class CreateOrderResponse extends BaseResponse {
    private CreateOrderEntity data;

    public CreateOrderEntity getData() {
        return data;
    }

    public void setData(CreateOrderEntity data) {
        this.data = data;
    }
}
