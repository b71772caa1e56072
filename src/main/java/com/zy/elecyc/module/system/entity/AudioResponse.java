/*
 * Reply wrapper carrying one uploaded sound, an AudioEntity, in data beside the BaseResponse
 * fields.
 */
package com.zy.elecyc.module.system.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps an uploaded sound.
 */
public class AudioResponse extends BaseResponse {
    private AudioEntity data;

    public AudioEntity getData() {
        return data;
    }

    public void setData(AudioEntity data) {
        this.data = data;
    }
}
