/*
 * Response envelope built on BaseResponse whose data field holds a list of DeviceEntity objects;
 * data is null until set.
 */
package com.zy.elecyc.module.user.entity;

import com.zy.elecyc.common.api.BaseResponse;

import java.util.List;

public class DeviceListResponse extends BaseResponse {
    private List<DeviceEntity> data;

    public List<DeviceEntity> getData() {
        return data;
    }

    public void setData(List<DeviceEntity> data) {
        this.data = data;
    }
}
