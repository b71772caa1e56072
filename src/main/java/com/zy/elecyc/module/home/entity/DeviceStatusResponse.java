/*
 * Reply wrapper whose data field carries one DeviceStatusEntity beside the BaseResponse fields.
 */
package com.zy.elecyc.module.home.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps the device status.
 */
public class DeviceStatusResponse extends BaseResponse {
    /**
     * Null until setData is called.
     */
    private DeviceStatusEntity data;

    public DeviceStatusEntity getData() {
        return data;
    }

    public void setData(DeviceStatusEntity data) {
        this.data = data;
    }
}
