/*
 * Serializable holder for a device's newest message, set and read through plain accessors.
 */
package com.zy.elecyc.module.mine.entity;

import java.io.Serializable;

/**
 * The newest message of a device; mid grows with each new message.
 */
public class LastDeviceMessageEntity implements Serializable {
    /**
     * Comparing mid with a stored one tells whether a message is new, since a larger mid is a
     * later message; it is boxed, so it is null until set.
     */
    private Integer mid;
    private String did;
    /**
     * msgType is a primitive int, so it reads 0 when it was never set.
     */
    private int msgType;
    private String msgContent;
    private String msgTime;

    public Integer getMid() {
        return mid;
    }

    public String getDid() {
        return did;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }
}
