package com.zy.elecyc.module.mine.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps the newest message; data is null when there is none.
 */
public class LastDeviceMessageResponse extends BaseResponse {
    /**
     * Check for null before reading any field of the message.
     */
    private LastDeviceMessageEntity data;

    public LastDeviceMessageEntity getData() {
        return data;
    }

    public void setData(LastDeviceMessageEntity data) {
        this.data = data;
    }
}
