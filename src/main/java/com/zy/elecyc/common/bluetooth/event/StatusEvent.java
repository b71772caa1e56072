package com.zy.elecyc.common.bluetooth.event;

import com.zy.elecyc.common.bluetooth.entity.BluetoothStatusEntity;

/**
 * A parsed status reply: TYPE_8 vehicle status (lock, ACC), TYPE_B control-unit settings,
 * TYPE_Y sound settings.
 */
public class StatusEvent {

    public enum StatusType {
        TYPE_8,
        TYPE_B,
        TYPE_Y
    }

    private final StatusType statusType;
    private final BluetoothStatusEntity statusEntity;

    /**
     * raw is accepted but not stored; only the parsed entity reaches listeners.
     */
    public StatusEvent(StatusType statusType, BluetoothStatusEntity statusEntity, String raw) {
        this.statusType = statusType;
        this.statusEntity = statusEntity;
    }

    public StatusType getStatusType() {
        return statusType;
    }

    public BluetoothStatusEntity getStatusEntity() {
        return statusEntity;
    }
}
