/*
 * Reply wrapper carrying one FenceDetailEntity in data, beside the BaseResponse fields.
 */
package com.zy.elecyc.module.home.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps one fence.
 */
public class FenceDetailResponse extends BaseResponse {
    private FenceDetailEntity data;

    public FenceDetailEntity getData() {
        return data;
    }

    public void setData(FenceDetailEntity data) {
        this.data = data;
    }
}
