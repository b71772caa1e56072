/*
 * Serializable holder for one device's service term, filled and read through plain accessors.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The service term of a device: remainDay days are left, and only its master may renew.
 */
public class ExpireInfoEntity implements Serializable {
    private String did;
    /**
     * remainDay and expireTime are kept as sent; nothing here derives one from the other.
     */
    private Integer remainDay;
    /**
     * A boxed Boolean, so test it with Boolean.TRUE.equals, since unboxing a null throws.
     */
    private Boolean curUserIsMaster;
    private String expireTime;

    public String getDid() {
        return did;
    }

    public Integer getRemainDay() {
        return remainDay;
    }

    public Boolean getCurUserIsMaster() {
        return curUserIsMaster;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setRemainDay(Integer remainDay) {
        this.remainDay = remainDay;
    }

    public void setCurUserIsMaster(Boolean curUserIsMaster) {
        this.curUserIsMaster = curUserIsMaster;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
}
