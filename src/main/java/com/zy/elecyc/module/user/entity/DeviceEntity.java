/*
 * Serializable data holder for one device: name, brand, identifier strings, Bluetooth name and
 * password, a forbidRights string list and a nested PropertyEntity with icon and model strings.
 * The numeric fields are boxed Integers, so a value that was never set stays null rather than
 * becoming 0, and callers must check for null before unboxing. The class only stores values; it
 * has no checks or logic of its own.
 */
package com.zy.elecyc.module.user.entity;

import java.io.Serializable;
import java.util.List;

public class DeviceEntity implements Serializable {

    private String deviceName;
    private String brand;
    private Integer belong;
    private Integer selected;
    /**
     * The field is named type, but its accessors are getDeviceType and setDeviceType, so
     * field-based serialization uses the key type while bean-style code sees deviceType.
     */
    private Integer type;
    private String mac;
    private String did;
    private String bluetoothName;
    private String bluetoothPwd;
    /**
     * The getter returns this stored list itself, not a copy, so a caller that changes it changes
     * this entity; it is null until set.
     */
    private List<String> forbidRights;
    private PropertyEntity property;
    private Integer bluetooth;

    public Integer getBelong() {
        return belong;
    }

    public Integer getBluetooth() {
        return bluetooth;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothPwd() {
        return bluetoothPwd;
    }

    public String getBrand() {
        return brand;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Reads the field named type; see the note on that field before renaming either one.
     */
    public Integer getDeviceType() {
        return type;
    }

    public String getDid() {
        return did;
    }

    public List<String> getForbidRights() {
        return forbidRights;
    }

    public String getMac() {
        return mac;
    }

    public PropertyEntity getProperty() {
        return property;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setBelong(Integer belong) {
        this.belong = belong;
    }

    public void setBluetooth(Integer bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setBluetoothPwd(String bluetoothPwd) {
        this.bluetoothPwd = bluetoothPwd;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(Integer deviceType) {
        this.type = deviceType;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setForbidRights(List<String> forbidRights) {
        this.forbidRights = forbidRights;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProperty(PropertyEntity property) {
        this.property = property;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    /**
     * PropertyEntity is an inner, non-static class, so each instance holds a hidden reference to
     * an enclosing DeviceEntity and must be created through one (device.new PropertyEntity()).
     * Java serialization of a PropertyEntity therefore also writes that enclosing device.
     */
    public class PropertyEntity implements Serializable{
        private String littleIcon;
        private String normalIcon;
        private String model;
        private String offlineBtIcon;
        private String offlineLiteIcon;

        public String getLittleIcon() {
            return littleIcon;
        }

        public String getModel() {
            return model;
        }

        public String getNormalIcon() {
            return normalIcon;
        }

        public String getOfflineBtIcon() {
            return offlineBtIcon;
        }

        public String getOfflineLiteIcon() {
            return offlineLiteIcon;
        }

        public void setLittleIcon(String littleIcon) {
            this.littleIcon = littleIcon;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setNormalIcon(String normalIcon) {
            this.normalIcon = normalIcon;
        }

        public void setOfflineBtIcon(String offlineBtIcon) {
            this.offlineBtIcon = offlineBtIcon;
        }

        public void setOfflineLiteIcon(String offlineLiteIcon) {
            this.offlineLiteIcon = offlineLiteIcon;
        }
    }
}
