package com.zy.elecyc.module.home.entity;

import java.io.Serializable;

/**
 * The feature set of a hardware model. features is a JSON array of feature names, payload a JSON
 * object that may list DisabledFeatures.
 */
public class DeviceModelEntity implements Serializable {
    private String model;
    /**
     * Both are kept as raw JSON strings. Callers parse them and must handle null.
     */
    private String features;
    private String payload;

    public String getModel() {
        return model;
    }

    public String getFeatures() {
        return features;
    }

    public String getPayload() {
        return payload;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
