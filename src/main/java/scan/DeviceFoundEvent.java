package scan;

/**
 * A supported vehicle seen by a scan started with scanHash, with the MAC it advertises and its
 * name.
 */
public class DeviceFoundEvent {

    /**
     * Both fields are final and set only in the constructor, so one event can be handed to several
     * subscribers unchanged.
     */
    private final String deviceMac;
    private final String deviceName;

    public DeviceFoundEvent(int scanHash, String deviceMac, String deviceName) {
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
