package com.zy.elecyc.common.bluetooth.event;

import com.zy.elecyc.common.bluetooth.entity.BluetoothStatusEntity;

/**
 * A parsed status reply: TYPE_8 vehicle status (lock, ACC), TYPE_B control-unit settings,
 * TYPE_Y sound settings. The raw reply is kept as received.
 */
public class StatusEvent {

    public enum StatusType {
        TYPE_8,
        TYPE_B,
        TYPE_Y
    }

    private final StatusType statusType;
    private final BluetoothStatusEntity statusEntity;
    private final String raw;

    public StatusEvent(StatusType statusType, BluetoothStatusEntity statusEntity, String raw) {
        this.statusType = statusType;
        this.statusEntity = statusEntity;
        this.raw = raw;
    }

    public StatusType getStatusType() {
        return statusType;
    }

    public BluetoothStatusEntity getStatusEntity() {
        return statusEntity;
    }

    public String getRaw() {
        return raw;
    }
}
