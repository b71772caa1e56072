package com.zy.elecyc.module.system.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps the upgrade info; data is null when no newer firmware exists.
 */
public class UpgradeInfoResponse extends BaseResponse {
    private UpgradeInfoEntity data;

    public UpgradeInfoEntity getData() {
        return data;
    }

    public void setData(UpgradeInfoEntity data) {
        this.data = data;
    }
}
