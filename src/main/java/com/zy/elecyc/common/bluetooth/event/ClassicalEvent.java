package com.zy.elecyc.common.bluetooth.event;

/**
 * Steps of a classic (SPP) connection.
 */
public enum ClassicalEvent {
    SEARCHING,
    CONNECTING,
    CONNECTED,
    /**
     * The only step that ends an attempt without a link.
     */
    FAILED
}
