package com.zy.elecyc.common.bluetooth.event;

/**
 * A vehicle reply that BleManager does not handle itself.
 */
public class ReceiveEvent {

    /**
     * The reply as received, not parsed into a status.
     */
    private final String receivedMsg;

    public ReceiveEvent(String receivedMsg) {
        this.receivedMsg = receivedMsg;
    }

    public String getReceivedMsg() {
        return receivedMsg;
    }
}
