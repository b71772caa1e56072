/*
 * Gson maps the place-suggestion reply into this class: status, message and count at the top
 * level, and data as a list of ItemEntity. Each item holds a LocationEntity with its coordinates.
 * It does not extend BaseResponse, so success is read from status and not from any base fields.
 */
package com.zy.elecyc.module.system.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * The place-suggestion reply: status 0 is success, data the places matching the keyword.
 */
public class MapResponse implements Serializable {
    /**
     * Boxed, so compare it with 0 only after a null check, or through Integer.valueOf(0).equals.
     */
    private Integer status;
    private String message;
    /**
     * count is kept as sent; nothing here checks that it matches the size of data.
     */
    private Integer count;
    /**
     * The same list reference is stored and returned, and it is null when the reply has no data.
     */
    private List<ItemEntity> data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Integer getCount() {
        return count;
    }

    public List<ItemEntity> getData() {
        return data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setData(List<ItemEntity> data) {
        this.data = data;
    }

    /**
     * A suggested place; distance is in metres from the given location.
     */
    public static class ItemEntity implements Serializable {
        private String id;
        private String title;
        private String address;
        private String category;
        /**
         * Gson fills this from the JSON key "_distance", because the field name differs from that
         * key.
         */
        @SerializedName("_distance")
        private Double distance;
        /**
         * The coordinates come as a nested object, not as fields of the item.
         */
        private LocationEntity location;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getCategory() {
            return category;
        }

        public Double getDistance() {
            return distance;
        }

        public LocationEntity getLocation() {
            return location;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        public void setLocation(LocationEntity location) {
            this.location = location;
        }
    }

    /**
     * A location missing from the reply leaves the item's location null, while a missing lat or
     * lng inside it reads 0.0, since both are primitive doubles.
     */
    public static class LocationEntity implements Serializable {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
