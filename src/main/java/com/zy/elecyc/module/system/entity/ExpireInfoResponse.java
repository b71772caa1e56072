/*
 * Reply wrapper carrying one ExpireInfoEntity in data, beside the BaseResponse fields.
 */
package com.zy.elecyc.module.system.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps the service term.
 */
public class ExpireInfoResponse extends BaseResponse {
    private ExpireInfoEntity data;

    public ExpireInfoEntity getData() {
        return data;
    }

    public void setData(ExpireInfoEntity data) {
        this.data = data;
    }
}
