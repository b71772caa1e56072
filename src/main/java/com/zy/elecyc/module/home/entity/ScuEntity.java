/*
 * Serializable holder for one device's control-unit fault flags, each kept as the string that was
 * sent.
 */
package com.zy.elecyc.module.home.entity;

import java.io.Serializable;

/**
 * The fault flags of the vehicle's control unit; "0" means no fault.
 */
public class ScuEntity implements Serializable {
    private String did;
    /**
     * The four flags are strings, so a no-fault check compares with "0" as text, not as a number;
     * a null flag was simply never set.
     */
    private String bf;
    private String mf;
    private String zf;
    private String hf;

    public String getDid() {
        return did;
    }

    public String getBf() {
        return bf;
    }

    public String getMf() {
        return mf;
    }

    public String getZf() {
        return zf;
    }

    public String getHf() {
        return hf;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setBf(String bf) {
        this.bf = bf;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public void setZf(String zf) {
        this.zf = zf;
    }

    public void setHf(String hf) {
        this.hf = hf;
    }
}
