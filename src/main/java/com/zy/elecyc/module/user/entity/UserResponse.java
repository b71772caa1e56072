package com.zy.elecyc.module.user.entity;

import com.zy.elecyc.common.api.BaseResponse;

/**
 * Wraps the user in the shared response envelope.
 */
public class UserResponse extends BaseResponse {
    /**
     * The user. Check it for null before reading the token or uid.
     */
    private UserEntity data;

    public UserEntity getData() {
        return data;
    }

    public void setData(UserEntity data) {
        this.data = data;
    }
}
