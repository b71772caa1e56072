/*
 * Serializable holder for one fence, set and read through plain accessors with no check on the
 * coordinates or the radius.
 */
package com.zy.elecyc.module.home.entity;

import java.io.Serializable;

/**
 * One electronic fence: a circle of radius metres around lat/lng.
 */
public class FenceDetailEntity implements Serializable {
    /**
     * fid is the fence's own key; did names the device the fence belongs to.
     */
    private String fid;
    private String did;
    private String fenceName;
    private Double lat;
    private Double lng;
    /**
     * Whole metres, boxed, so null until set; e.g. a radius of 500 around the fence centre at
     * lat/lng draws a circle 1 km across.
     */
    private Integer radius;

    public String getFid() {
        return fid;
    }

    public String getDid() {
        return did;
    }

    public String getFenceName() {
        return fenceName;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }
}
