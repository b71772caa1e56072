/*
 * Response envelope built on BaseResponse whose data field carries a single DeviceEntity.
 */
package com.zy.elecyc.module.user.entity;

import com.zy.elecyc.common.api.BaseResponse;

public class DeviceDetailResponse extends BaseResponse {

    private DeviceEntity data;

    public DeviceEntity getData() {
        return data;
    }

    public void setData(DeviceEntity data) {
        this.data = data;
    }
}
