/*
 * A web message whose params carry the phone number to dial, beside the inherited method and
 * success.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The H5 "call" message: the number to dial.
 */
public class CallMessageEntity extends BaseWebMessageEntity {
    /**
     * Null when the message has no params.
     */
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params implements Serializable {
        /**
         * Kept as the text that was sent, with no format check.
         */
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
