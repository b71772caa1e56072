package com.zy.elecyc.module.home.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps the model; data is null for an unknown model.
 */
public class DeviceModelResponse extends BaseResponse {
    private DeviceModelEntity data;

    /**
     * Check for null before use, since an unknown model yields no data.
     */
    public DeviceModelEntity getData() {
        return data;
    }

    public void setData(DeviceModelEntity data) {
        this.data = data;
    }
}
