package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.UUID;

import ota.OtaManager;

/**
 * Firmware upgrade of the JieLi types (JL, JC, Z) through the JieLi OTA manager: its packets go
 * out on the OTA characteristic 0000ae01 in MTU-sized chunks through the serial TransferSession,
 * and the device's answers on 0000ae02 come back through BleManager's GattListener.
 */
public class OtaUpgrader extends OtaManager {

    public OtaUpgrader(Context context) {
        super(context);
        BleManager.getInstance().setGattListener(new BleManager.GattListener() {
            @Override
            public void onConnectionState(BluetoothDevice device, int status) {
                // BleManager drops its gatt before telling listeners that the link went down.
                if (BleManager.getInstance().getGatt() == null) {
                    notifyConnectionState(device, 0);
                }
            }

            @Override
            public void onDataReceived(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] data) {
                onReceiveData(data);
            }
        });
    }

    @Override
    protected boolean sendData(byte[] data) {
        if (BleManager.getInstance().getGatt() == null) {
            return false;
        }
        BleManager.getInstance().sendInChunks(data);
        return true;
    }
}
