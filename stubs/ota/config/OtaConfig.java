// Stand-in for the JieLi OTA library's configuration (the vendor AAR is not served).
package ota.config;

/**
 * Upgrade options. Setters return this so a configuration is built in one chain; the stand-in
 * uses only the timeout, the MTU and the firmware path.
 */
public class OtaConfig {

    private int timeoutMs = 15000;
    private int mtu = 20;
    private String firmwarePath;

    public static OtaConfig create() {
        return new OtaConfig();
    }

    public OtaConfig setPriority(int priority) {
        return this;
    }

    public OtaConfig setUseAuth(boolean useAuth) {
        return this;
    }

    public OtaConfig setIntervalMs(int intervalMs) {
        return this;
    }

    /**
     * How long to wait for each device reply before the upgrade fails.
     */
    public OtaConfig setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    /**
     * The link's MTU; each packet is sized to fit it.
     */
    public OtaConfig setMtu(int mtu) {
        this.mtu = mtu;
        return this;
    }

    public OtaConfig setChangeMtu(boolean changeMtu) {
        return this;
    }

    public OtaConfig setUseServer(boolean useServer) {
        return this;
    }

    public OtaConfig setFirmwarePath(String firmwarePath) {
        this.firmwarePath = firmwarePath;
        return this;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getMtu() {
        return mtu;
    }

    public String getFirmwarePath() {
        return firmwarePath;
    }
}
