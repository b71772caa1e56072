package com.zy.elecyc.module.home.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps the share tip; data is null when nothing is waiting.
 */
public class ShareTipResponse extends BaseResponse {
    private ShareTipEntity data;

    /**
     * Null when nothing is waiting. Check it before reading rid.
     */
    public ShareTipEntity getData() {
        return data;
    }

    public void setData(ShareTipEntity data) {
        this.data = data;
    }
}
