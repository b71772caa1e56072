package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * Bus event: the device list changed (the H5 page asked for a refresh), so screens reload it.
 */
public class RefreshDeviceEvent implements Serializable {
}
