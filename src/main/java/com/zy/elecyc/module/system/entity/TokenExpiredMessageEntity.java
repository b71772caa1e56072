package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The H5 "tokenExpired" message: the text to show before going to login.
 */
public class TokenExpiredMessageEntity extends BaseWebMessageEntity {
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params implements Serializable {
        /**
         * Null when the page sent no text, so check it before showing.
         */
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
