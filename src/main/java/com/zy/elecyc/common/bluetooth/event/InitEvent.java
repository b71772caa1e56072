package com.zy.elecyc.common.bluetooth.event;

/**
 * Result of switching Bluetooth on, tagged with the request code the caller started it with.
 */
public class InitEvent {

    public enum Status {
        INIT,
        SUCCESS,
        FAIL
    }

    private final Status status;
    /**
     * Lets each caller that switches Bluetooth on tell its own result apart from others'.
     */
    private final int requestCode;

    public InitEvent(Status status, int requestCode) {
        this.status = status;
        this.requestCode = requestCode;
    }

    public Status getStatus() {
        return status;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
