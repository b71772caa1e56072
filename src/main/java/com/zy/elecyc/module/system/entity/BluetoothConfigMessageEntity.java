/*
 * A web message whose method and success come from BaseWebMessageEntity and whose params hold the
 * setting to change. Params is one flat bag: name picks the setting, and only the fields that
 * setting uses are set. The others stay null, since every field is boxed or a string. The app
 * writes action and mac after parsing, so the same object also carries state while the change
 * runs.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The H5 "config" message: which vehicle setting to change (name) and its values.
 * action and mac are filled in by the app while the change is under way.
 */
public class BluetoothConfigMessageEntity extends BaseWebMessageEntity {
    /**
     * Null when the message carried no params, so check it before reading.
     */
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * One class serves every setting, so most of its fields are null in any single message.
     */
    public static class Params implements Serializable {
        /**
         * name decides which of the value fields below matter.
         */
        private String name;
        private String action;
        /**
         * These are boxed Integers: an unset value is null, and unboxing it without a check
         * throws.
         */
        private Integer enabled;
        private Integer value;
        /**
         * soft, over, under, cur, vol and limit are numbers passed on as sent; no range is checked
         * here.
         */
        private Integer soft;
        private Integer over;
        private Integer under;
        private Integer cur;
        private Integer vol;
        private Integer limit;
        private Integer btSensitivity;
        /**
         * sen is text while btSensitivity is a number; the two are kept apart and neither is
         * converted into the other.
         */
        private String sen;
        /**
         * did names the device the setting is meant for.
         */
        private String did;
        private String mac;

        public String getName() {
            return name;
        }

        public String getAction() {
            return action;
        }

        public Integer getEnabled() {
            return enabled;
        }

        public Integer getValue() {
            return value;
        }

        public Integer getSoft() {
            return soft;
        }

        public Integer getOver() {
            return over;
        }

        public Integer getUnder() {
            return under;
        }

        public Integer getCur() {
            return cur;
        }

        public Integer getVol() {
            return vol;
        }

        public Integer getLimit() {
            return limit;
        }

        public Integer getBtSensitivity() {
            return btSensitivity;
        }

        public String getSen() {
            return sen;
        }

        public String getDid() {
            return did;
        }

        public String getMac() {
            return mac;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setEnabled(Integer enabled) {
            this.enabled = enabled;
        }

        public void setValue(Integer value) {
            this.value = value;
        }

        public void setSoft(Integer soft) {
            this.soft = soft;
        }

        public void setOver(Integer over) {
            this.over = over;
        }

        public void setUnder(Integer under) {
            this.under = under;
        }

        public void setCur(Integer cur) {
            this.cur = cur;
        }

        public void setVol(Integer vol) {
            this.vol = vol;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        public void setBtSensitivity(Integer btSensitivity) {
            this.btSensitivity = btSensitivity;
        }

        public void setSen(String sen) {
            this.sen = sen;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
