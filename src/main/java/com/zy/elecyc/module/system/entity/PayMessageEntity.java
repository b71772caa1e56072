/*
 * Groups the four string values a purchase needs (payment type, channel, package id and device id)
 * under a nested params object, next to the base message fields; the class only stores and returns
 * them.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The H5 "pay" message: the service package to buy for a device.
 */
public class PayMessageEntity extends BaseWebMessageEntity {
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params implements Serializable {
        /**
         * All four values are kept as the strings set on them, and this class checks none of them,
         * so an unknown type or channel passes through unchanged.
         */
        private String payType;
        private String payChannel;
        private String packageId;
        private String did;

        public String getPayType() {
            return payType;
        }

        public String getPayChannel() {
            return payChannel;
        }

        public String getPackageId() {
            return packageId;
        }

        public String getDid() {
            return did;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public void setDid(String did) {
            this.did = did;
        }
    }
}
