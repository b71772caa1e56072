/*
 * Reply wrapper carrying one TrajectoryDetailEntity, with its trip summary and points, in data.
 */
package com.zy.elecyc.module.home.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps one trip.
 */
public class TrajectoryDetailResponse extends BaseResponse {
    private TrajectoryDetailEntity data;

    public TrajectoryDetailEntity getData() {
        return data;
    }

    public void setData(TrajectoryDetailEntity data) {
        this.data = data;
    }
}
