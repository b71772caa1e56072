/*
 * Serializable holder for one trip and its track, filled through setters with no checks. The
 * summary fields (times, addresses, distance and average speed) sit beside points, the list of
 * Point records. Nothing here derives the summary from the points or checks that the two agree, so
 * both are kept as they were sent.
 */
package com.zy.elecyc.module.home.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One recorded trip with its track points in time order. distance is in kilometres and avgSpeed
 * in km/h.
 */
public class TrajectoryDetailEntity implements Serializable {
    /**
     * tid is the trip's key; did names the device that recorded it.
     */
    private Integer tid;
    private String did;
    /**
     * Start and end times are kept as text; nothing here parses them or orders them.
     */
    private String startTime;
    private String endTime;
    private String startAddress;
    private String endAddress;
    /**
     * Kilometres; e.g. 6.0 km over a 20 minute trip fits an avgSpeed of 6.0 / (20/60) = 18.0 km/h.
     */
    private Double distance;
    private Double avgSpeed;
    /**
     * The same list reference is stored and returned, so a caller who changes the list changes
     * this entity too.
     */
    private List<Point> points;

    public Integer getTid() {
        return tid;
    }

    public String getDid() {
        return did;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public Double getDistance() {
        return distance;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    /**
     * A track point; speed in km/h.
     */
    public static class Point implements Serializable {
        /**
         * Primitive doubles, so a coordinate or speed that was never set reads 0.0 rather than
         * null, unlike the boxed fields of the trip.
         */
        private double lat;
        private double lng;
        private double speed;
        /**
         * The fix time is kept as text; the track order is the order of the points in the list.
         */
        private String gpsTime;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public double getSpeed() {
            return speed;
        }

        public String getGpsTime() {
            return gpsTime;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public void setGpsTime(String gpsTime) {
            this.gpsTime = gpsTime;
        }
    }
}
