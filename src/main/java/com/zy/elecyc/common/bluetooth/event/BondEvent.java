package com.zy.elecyc.common.bluetooth.event;

import android.bluetooth.BluetoothDevice;

/**
 * Bond state of the device being paired. The key is the MAC the pairing was started for.
 */
public class BondEvent {

    public enum BondStatus {
        BONDING,
        SUCCESS,
        FAILED
    }

    private final BondStatus bondStatus;
    private final BluetoothDevice device;
    /**
     * Listeners compare this against the MAC they started pairing for.
     */
    private final String mac;

    /**
     * device and mac are stored as given; nothing here checks that they agree.
     */
    public BondEvent(BondStatus bondStatus, BluetoothDevice device, String mac) {
        this.bondStatus = bondStatus;
        this.device = device;
        this.mac = mac;
    }

    public BondStatus getBondStatus() {
        return bondStatus;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return mac;
    }
}
