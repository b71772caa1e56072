/*
 * Holds the id of one device under a nested params object, next to the base message fields, with
 * plain accessors only.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The H5 "unbind" message: the device that was unbound.
 */
public class UnbindMessageEntity extends BaseWebMessageEntity {
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params implements Serializable {
        /**
         * Null until set, and nothing here checks that it is present.
         */
        private String did;

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }
    }
}
