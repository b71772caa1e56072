package com.zy.elecyc.common.bluetooth.event;

/**
 * Outcome of the location/Bluetooth permission request.
 */
public enum RequestPermissionEvent {
    REQUEST,
    SUCCESS,
    /**
     * The user denied the request; REQUEST marks it being asked.
     */
    REFUSE
}
