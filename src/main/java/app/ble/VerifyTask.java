package app.ble;

import android.text.TextUtils;

import com.zy.elecyc.common.bluetooth.entity.BlueToothCommand;
import com.zy.elecyc.common.bluetooth.entity.BluetoothStatusEntity;
import com.zy.elecyc.common.bluetooth.entity.BluetoothType;
import com.zy.elecyc.common.bluetooth.event.ConnectEvent;
import com.zy.elecyc.common.bluetooth.event.SetBtPwdEvent;

import java.nio.charset.StandardCharsets;

import bus.EventBus;
import command.CommandFactory;

/**
 * Answers the vehicle's first reply to verifyDevice with the password check.
 * <p>
 * Text types (RH, JL, JC, Z): the VERIFY code, a comma and the key, e.g. "P,Ab3dE5gH7jK9"; the
 * vehicle answers "PY" or "PN". GX: a bound vehicle (bind report FB 11 01) gets FA 07 + key
 * (answered FB 07 01/00); an unbound one first gets FA 08 + key to bind, after which it reports
 * FB 11 01 and is authenticated as above (FB 08 01/02 refuse the bind).
 * <p>
 * The key is the vehicle's Bluetooth password. When the device has none yet, the nonce becomes
 * its new password: the vehicle takes it with the check, and SetBtPwdEvent announces it.
 */
public class VerifyTask implements BleManager.VerifyCallback {

    private final BleManager bleManager;
    private final String deviceKey;
    private final String macKey;
    private final String nonce;
    private boolean bindSent;
    private boolean keyIssued;

    public VerifyTask(BleManager bleManager, String deviceKey, String macKey, String nonce) {
        this.bleManager = bleManager;
        this.deviceKey = deviceKey;
        this.macKey = macKey;
        this.nonce = nonce;
    }

    @Override
    public void onVerifySuccess() {
        // A task left over from another vehicle sends nothing.
        if (!TextUtils.equals(macKey, CommandFactory.getInstance().getMac())) {
            return;
        }
        if (CommandFactory.getInstance().getBluetoothType() == BluetoothType.GX) {
            BluetoothStatusEntity status = bleManager.getDeviceStatus();
            if (status != null && status.isBind()) {
                bleManager.sendBytes(frame(0x07, TextUtils.isEmpty(deviceKey) ? "" : deviceKey));
            } else if (!bindSent) {
                bindSent = true;
                bleManager.sendBytes(frame(0x08, newOrCurrentKey()));
            }
            return;
        }
        bleManager.sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.VERIFY) + "," + newOrCurrentKey());
    }

    @Override
    public void onVerifyFailed() {
        EventBus.getDefault().post(ConnectEvent.VERIFY_FAILED);
    }

    private String newOrCurrentKey() {
        if (!TextUtils.isEmpty(deviceKey)) {
            return deviceKey;
        }
        if (!keyIssued) {
            keyIssued = true;
            EventBus.getDefault().post(new SetBtPwdEvent(CommandFactory.getInstance().getDeviceId(), nonce));
        }
        return nonce;
    }

    private static byte[] frame(int opCode, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[2 + keyBytes.length];
        out[0] = (byte) 0xFA;
        out[1] = (byte) opCode;
        System.arraycopy(keyBytes, 0, out, 2, keyBytes.length);
        return out;
    }
}
