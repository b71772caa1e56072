/*
 * Reply wrapper carrying the ScuEntity for one device in data, beside the BaseResponse fields.
 */
package com.zy.elecyc.module.home.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps the control-unit faults.
 */
public class ScuResponse extends BaseResponse {
    private ScuEntity data;

    public ScuEntity getData() {
        return data;
    }

    public void setData(ScuEntity data) {
        this.data = data;
    }
}
