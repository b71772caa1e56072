/*
 * Serializable holder for one page of a nearby-station search: rows holds the stations of this
 * page, and total counts them across all pages. Both are stored and returned as given, with no
 * checks.
 */
package com.zy.elecyc.module.repair.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of repair stations, nearest first; total counts all stations in the radius.
 */
public class NearByRepairStationEntity implements Serializable {
    /**
     * The same list reference is stored and returned, so changes made by a caller show up here.
     */
    private List<ItemEntity> rows;
    /**
     * E.g. a total of 23 at 10 rows a page means three pages, the last one holding 3 rows.
     */
    private Integer total;

    public List<ItemEntity> getRows() {
        return rows;
    }

    public Integer getTotal() {
        return total;
    }

    public void setRows(List<ItemEntity> rows) {
        this.rows = rows;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * A repair station; distance is in metres from the searched position.
     */
    public static class ItemEntity implements Serializable {
        /**
         * id is the station's key; serviceName and address are display text.
         */
        private Integer id;
        private String serviceName;
        private String address;
        /**
         * mainImage holds the station's picture reference as the text that was sent.
         */
        private String mainImage;
        /**
         * Primitive doubles, so a coordinate that was never set reads 0.0 rather than null.
         */
        private double lat;
        private double lng;
        /**
         * Whole metres, boxed, so null until set; e.g. 1500 is 1.5 km.
         */
        private Integer distance;

        public Integer getId() {
            return id;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getAddress() {
            return address;
        }

        public String getMainImage() {
            return mainImage;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public Integer getDistance() {
            return distance;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setMainImage(String mainImage) {
            this.mainImage = mainImage;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setDistance(Integer distance) {
            this.distance = distance;
        }
    }
}
