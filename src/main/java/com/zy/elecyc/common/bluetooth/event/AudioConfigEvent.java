package com.zy.elecyc.common.bluetooth.event;

/**
 * Progress of a sound-effect upload: START, SENDING with a percentage, SUCCESS, or FAIL with a
 * message.
 */
public class AudioConfigEvent {

    public enum Status {
        START,
        SENDING,
        SUCCESS,
        FAIL
    }

    private final Status status;
    private final Integer value;
    private final String message;

    /**
     * For events that carry a percentage; message stays null.
     */
    public AudioConfigEvent(Status status, Integer value) {
        this.status = status;
        this.value = value;
        this.message = null;
    }

    /**
     * For events that carry text, such as FAIL; value stays null.
     */
    public AudioConfigEvent(String message, Status status) {
        this.status = status;
        this.value = null;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The percentage sent so far; null for events that carry a message instead.
     */
    public Integer getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
