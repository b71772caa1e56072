// Stand-in for the JieLi OTA library's upgrade callback (the vendor AAR is not served).
package ota;

import protocol.BaseError;

/**
 * Progress of one upgrade. onProgress type 0 is the check of the firmware file, type 1 the
 * transfer to the device; progress runs 0 to 100 in each. onStop means the device took the
 * firmware.
 */
public interface OtaProgressListener {
    void onStart();

    void onProgress(int type, float progress);

    void onStop();

    void onNeedReconnect(String address, boolean isNewReconnectWay);

    void onError(BaseError error);
}
