package com.zy.elecyc.common.rxbus.util;

/**
 * The thread a subscriber method is called on.
 */
public enum EventThread {
    /** Android's main thread. */
    MAIN
}
