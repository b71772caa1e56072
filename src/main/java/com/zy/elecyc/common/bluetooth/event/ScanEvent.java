package com.zy.elecyc.common.bluetooth.event;

import android.bluetooth.BluetoothDevice;

/**
 * Search for one vehicle by MAC. On SUCCESS the device is set; fromScan tells whether it was found
 * by a scan (true) or among the bonded devices (false).
 */
public class ScanEvent {

    public enum ScanStatus {
        SCANNING,
        SUCCESS,
        FAILED
    }

    private final ScanStatus scanStatus;
    private final BluetoothDevice device;
    private final String mac;
    /**
     * Meaningful on SUCCESS only.
     */
    private final boolean fromScan;

    /**
     * msg is accepted but not stored, so it cannot be read back from the event.
     */
    public ScanEvent(ScanStatus scanStatus, BluetoothDevice device, String msg, String mac, boolean fromScan) {
        this.scanStatus = scanStatus;
        this.device = device;
        this.mac = mac;
        this.fromScan = fromScan;
    }

    public ScanStatus getScanStatus() {
        return scanStatus;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return mac;
    }

    public boolean isFromScan() {
        return fromScan;
    }
}
