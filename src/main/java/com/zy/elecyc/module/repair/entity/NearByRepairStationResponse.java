/*
 * Reply wrapper carrying one page of stations and their total in data, beside the BaseResponse
 * fields.
 */
package com.zy.elecyc.module.repair.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps a page of repair stations.
 */
public class NearByRepairStationResponse extends BaseResponse {
    private NearByRepairStationEntity data;

    public NearByRepairStationEntity getData() {
        return data;
    }

    public void setData(NearByRepairStationEntity data) {
        this.data = data;
    }
}
