/*
 * Checked exception carrying a message and an optional Integer error code, which stays null when
 * built with the message-only constructor.
 */
package com.zy.elecyc.common.api;

public class ElecycException extends Exception {

    private Integer errorCode;

    public ElecycException(Integer errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ElecycException(String message) {
        this(null, message);
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
