package com.zy.elecyc.common.bluetooth.event;

/**
 * The vehicle went on or off line, over 4G (server) or over Bluetooth (verified link).
 */
public class OnOfflineEvent {

    public enum Type {
        TY_4G,
        TY_BT
    }

    private final Type type;
    /**
     * The two links are reported separately; one going offline says nothing about the other.
     */
    private final boolean online;

    public OnOfflineEvent(Type type, boolean online) {
        this.type = type;
        this.online = online;
    }

    public Type getType() {
        return type;
    }

    public boolean isOnline() {
        return online;
    }
}
