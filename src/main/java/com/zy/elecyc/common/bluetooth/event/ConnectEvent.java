package com.zy.elecyc.common.bluetooth.event;

/**
 * Steps of the GATT link to the vehicle, from connecting to the password check.
 */
public enum ConnectEvent {
    CONNECTING,
    CONNECTED,
    GATT_SUCCESS,
    DISCONNECTED,
    /**
     * The password check follows a successful GATT setup.
     */
    VERIFY,
    VERIFY_SUCCESS,
    VERIFY_FAILED
}
