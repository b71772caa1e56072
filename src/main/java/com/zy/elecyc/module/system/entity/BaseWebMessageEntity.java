package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * A message the H5 page posts through window.android.postMessage: method names the job,
 * success the JS callback to answer with.
 */
public class BaseWebMessageEntity implements Serializable {
    /**
     * Every message type shares these two fields, and each subclass adds its own params.
     */
    private String method;
    /**
     * The name of a JS callback, kept as a string.
     */
    private String success;

    public String getMethod() {
        return method;
    }

    public String getSuccess() {
        return success;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
