/*
 * An immutable value carrying one upgrade step. The BluetoothType argument is accepted but not
 * kept, so receivers see only status, progress and msg.
 */
package com.zy.elecyc.common.bluetooth.event;

import com.zy.elecyc.common.bluetooth.entity.BluetoothType;

/**
 * Firmware upgrade progress. progress is set only for UPGRADING, msg only for FAILED.
 */
public class UpgradeEvent {

    public enum Status {
        UPGRADING,
        SUCCESS,
        FAILED,
        VERIFY_PASS
    }

    private final Status status;
    private final Integer progress;
    private final String msg;

    public UpgradeEvent(BluetoothType type, Status status, Integer progress, String msg) {
        this.status = status;
        this.progress = progress;
        this.msg = msg;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Null unless the sender passed a value, so it can stand apart from 0.
     */
    public Integer getProgress() {
        return progress;
    }

    public String getMsg() {
        return msg;
    }
}
