/*
 * Serializable holder for one vehicle's last reported state. It is filled field by field through
 * its setters and read back through its getters, with no checks or conversions. Every field is a
 * boxed type, so a value that was never set stays null; a caller unboxing lock, acc, expired or
 * any of the doubles must test for null first.
 */
package com.zy.elecyc.module.home.entity;

import java.io.Serializable;

/**
 * The device state the server last heard from the vehicle: lock and acc are 1 or 0, vol is the
 * battery voltage, csq the signal quality, distance the mileage, expired 1 once the service ran out.
 */
public class DeviceStatusEntity implements Serializable {
    /**
     * did is the device key this status belongs to; the fence, fault and message entities carry
     * the same key.
     */
    private String did;
    private Integer lock;
    private Integer acc;
    private Double vol;
    private Integer csq;
    /**
     * lat and lng are stored exactly as given, with no range check, and stay null when no position
     * was set.
     */
    private Double lat;
    private Double lng;
    private String region;
    private String address;
    /**
     * Kept as the text that was sent; nothing here parses it or compares it with other times.
     */
    private String gpsTime;
    private Double distance;
    private Integer expired;
    /** 1 while the vehicle's 4G module is online. */
    private Integer online;

    public String getDid() {
        return did;
    }

    public Integer getLock() {
        return lock;
    }

    public Integer getAcc() {
        return acc;
    }

    public Double getVol() {
        return vol;
    }

    public Integer getCsq() {
        return csq;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public Double getDistance() {
        return distance;
    }

    public Integer getExpired() {
        return expired;
    }

    public Integer getOnline() {
        return online;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setLock(Integer lock) {
        this.lock = lock;
    }

    public void setAcc(Integer acc) {
        this.acc = acc;
    }

    public void setVol(Double vol) {
        this.vol = vol;
    }

    public void setCsq(Integer csq) {
        this.csq = csq;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setExpired(Integer expired) {
        this.expired = expired;
    }
}
