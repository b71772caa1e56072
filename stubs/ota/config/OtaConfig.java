// Stand-in for the JieLi OTA library's configuration (the vendor AAR is not served).
package ota.config;

/**
 * Upgrade options. Setters return this so a configuration is built in one chain.
 */
public class OtaConfig {

    private int priority;
    private boolean useAuth;
    private int intervalMs;
    private int timeoutMs = 15000;
    private int mtu = 20;
    private boolean changeMtu;
    private boolean useServer;
    private String firmwarePath;

    public static OtaConfig create() {
        return new OtaConfig();
    }

    public OtaConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public OtaConfig setUseAuth(boolean useAuth) {
        this.useAuth = useAuth;
        return this;
    }

    public OtaConfig setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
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
        this.changeMtu = changeMtu;
        return this;
    }

    public OtaConfig setUseServer(boolean useServer) {
        this.useServer = useServer;
        return this;
    }

    public OtaConfig setFirmwarePath(String firmwarePath) {
        this.firmwarePath = firmwarePath;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isUseAuth() {
        return useAuth;
    }

    public int getIntervalMs() {
        return intervalMs;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getMtu() {
        return mtu;
    }

    public boolean isChangeMtu() {
        return changeMtu;
    }

    public boolean isUseServer() {
        return useServer;
    }

    public String getFirmwarePath() {
        return firmwarePath;
    }
}
