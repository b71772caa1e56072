// Stand-in for the JieLi OTA library's connection callback (the vendor AAR is not served).
package ota;

import android.bluetooth.BluetoothDevice;

/**
 * Told when the app reports the upgrade link up (status 1) or down (any other status).
 */
public interface OtaStateListener {
    void onConnection(BluetoothDevice device, int status);
}
