/*
 * Protocol type keys; only Z switches BlueToothCommand lookups to the z codes.
 */
package com.zy.elecyc.common.bluetooth.entity;

public enum BluetoothType {
    RH,
    JL,
    GX,
    JC,
    Z
}
