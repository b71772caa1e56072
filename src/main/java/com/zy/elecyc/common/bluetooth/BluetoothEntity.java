/*
 * Holds one device id string together with its Android BluetoothDevice, the GATT connection and
 * the GATT service, all supplied to the constructor and each replaceable through a setter.
 */
package com.zy.elecyc.common.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.io.Serializable;

public class BluetoothEntity implements Serializable {
    /**
     * Kept as a plain String and never compared against the device address here.
     */
    private String did;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattService service;

    /**
     * No argument is checked, so any of the four may be null and the getters then return null.
     */
    public BluetoothEntity(String did, BluetoothDevice device, BluetoothGatt gatt, BluetoothGattService service) {
        this.did = did;
        this.device = device;
        this.gatt = gatt;
        this.service = service;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public BluetoothGattService getService() {
        return service;
    }

    public void setService(BluetoothGattService service) {
        this.service = service;
    }
}
