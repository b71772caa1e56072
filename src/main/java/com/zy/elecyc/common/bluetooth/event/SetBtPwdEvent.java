package com.zy.elecyc.common.bluetooth.event;

/**
 * A new Bluetooth password was given to the vehicle with this device id.
 */
public class SetBtPwdEvent {

    private final String did;
    private final String pwd;

    /**
     * Both values are stored as given, without any checks.
     */
    public SetBtPwdEvent(String did, String pwd) {
        this.did = did;
        this.pwd = pwd;
    }

    public String getDid() {
        return did;
    }

    public String getPwd() {
        return pwd;
    }
}
