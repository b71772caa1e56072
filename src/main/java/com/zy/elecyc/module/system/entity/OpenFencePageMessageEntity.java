/*
 * Holds the params object of one page message alongside the fields the base message class
 * declares; the class has no behaviour beyond its getters and setters.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The H5 "openFencePage" message: the device and, when editing, the fence.
 */
public class OpenFencePageMessageEntity extends BaseWebMessageEntity {
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params implements Serializable {
        private String did;
        /**
         * Left null unless a value is set, so readers must treat a missing fence id as a normal
         * case.
         */
        private String fid;

        public String getDid() {
            return did;
        }

        public String getFid() {
            return fid;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }
    }
}
