/*
 * Enum with one constant, used as an action signal value.
 */
package com.zy.elecyc.common.bluetooth.event;

public enum ActionEvent {

    RECONNECT; // Bluetooth reconnection
}
