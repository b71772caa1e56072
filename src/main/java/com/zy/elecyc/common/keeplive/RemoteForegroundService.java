package com.zy.elecyc.common.keeplive;

/**
 * The same foreground service in a second process (":remote" in the manifest), so one of the two
 * survives when the system stops the other.
 */
public class RemoteForegroundService extends LocalForegroundService {

    @Override
    protected int getNotificationId() {
        // Differs from the local service's 1001 so each keeps its own notification.
        return 1002;
    }
}
