package com.zy.elecyc.common.bluetooth.event;

/**
 * The phone's Bluetooth was switched on or off.
 */
public enum MonitorEvent {
    /**
     * Only the two end states; nothing is sent while the adapter is switching.
     */
    OPEN,
    CLOSE
}
