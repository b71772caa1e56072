package com.zy.elecyc.common.api;

import java.io.Serializable;

/**
 * The envelope every backend reply shares: code 0 is success, anything else an error
 * whose text is in message. Replies with a payload extend it with getData().
 */
public class BaseResponse implements Serializable {
    /**
     * Boxed so an unset code reads as null and is never taken for the success code 0.
     */
    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
