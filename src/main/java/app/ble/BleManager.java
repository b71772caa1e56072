/*
 * Keeps one process-wide Bluetooth session for the app. It sets up the adapter and permissions,
 * scans by name or MAC, finds and bonds classic devices, and opens a GATT link. Over that link it
 * verifies the device and exchanges commands, sound files and firmware. Most results are not
 * returned by the public calls but posted as events on EventBus, mainly from the GATT and
 * broadcast callbacks. The one BluetoothGattCallback built in connectDevice drives each multi-step
 * exchange: the writes, reads and notifications it receives pick the next step of the verify, the
 * sound upload or the RH firmware upgrade, while JL, JC and Z upgrades go to an OtaUpgrader
 * through otaStateListener and writeOtaPacket. These steps share mutable fields such as gatt,
 * commService, deviceType, mtuSize and the upgrade and audio counters, so initBluetooth must run
 * before scanning and connectDevice before any send, and a dropped link or disconnect() clears the
 * session state.
 */
package app.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zy.elecyc.AppContext;
import com.zy.elecyc.R;
import com.zy.elecyc.common.bluetooth.entity.BlueToothCommand;
import com.zy.elecyc.common.bluetooth.entity.BluetoothStatusEntity;
import com.zy.elecyc.common.bluetooth.entity.BluetoothType;
import com.zy.elecyc.common.bluetooth.event.AudioConfigEvent;
import com.zy.elecyc.common.bluetooth.event.BondEvent;
import com.zy.elecyc.common.bluetooth.event.ClassicalEvent;
import com.zy.elecyc.common.bluetooth.event.ConnectEvent;
import com.zy.elecyc.common.bluetooth.event.InitEvent;
import com.zy.elecyc.common.bluetooth.event.MonitorEvent;
import com.zy.elecyc.common.bluetooth.event.ReceiveEvent;
import com.zy.elecyc.common.bluetooth.event.RequestPermissionEvent;
import com.zy.elecyc.common.bluetooth.event.ScanEvent;
import com.zy.elecyc.common.bluetooth.event.StatusEvent;
import com.zy.elecyc.common.bluetooth.event.TestAudioEvent;
import com.zy.elecyc.common.bluetooth.event.UpgradeEvent;

import app.bluetooth.util.BluetoothUtils;
import app.dialog.DialogHelper;

import ota.OtaProgressListener;
import ota.OtaStateListener;

import command.CommandFactory;
import ota.config.OtaConfig;
import protocol.BaseError;
import scan.DeviceFoundEvent;

import bus.EventBus;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙管理工具类：
 * 包含蓝牙初始化、蓝牙权限检查、开启扫描、停止扫描、连接设备、断开连接
 * <p>
 * 写特征值、通知、获取设备信息、获取设备状态、空中升级、音效配置
 */
public class BleManager {

    /**
     * The single shared instance, created lazily by getInstance and kept for the life of the
     * process.
     */
    private static BleManager instance;
    /**
     * 广播接收者
     */
    StateReceiver stateReceiver;

    /**
     * Private so that getInstance is the only way to obtain a BleManager, and every caller shares
     * the same connection state.
     */
    private BleManager() {

    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; the first
     * call creates it and every later call returns the same object.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Result of a device check: onCharacteristicChanged calls onVerifySuccess or onVerifyFailed on
     * the callback that verifyDevice stored, and in most cases then drops it so it reports once.
     */
    public interface VerifyCallback {
        void onVerifySuccess();

        void onVerifyFailed();
    }

    /**
     * Receives raw GATT events while set: every connection-state change of the current link, and
     * each notification on the OTA characteristic ae02. resetOta clears it when an OTA upgrade
     * ends.
     */
    public interface GattListener {
        void onConnectionState(BluetoothDevice device, int status);

        void onDataReceived(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] data);
    }

    /**
     * Called from onCharacteristicWrite when a write to OTA characteristic ae01 completes, so the
     * caller of writeOtaPacket can send its next packet.
     */
    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * Set by initBluetooth. startScan, scanByMac, buildScanSettings and getBondedDevices all use
     * it, so none of them may run before initBluetooth.
     */
    private BluetoothAdapter adapter;
    /**
     * The open GATT client of the current link, or null when there is none. connectDevice,
     * disconnect and the disconnected callback close and clear it.
     */
    private BluetoothGatt gatt;
    /**
     * Fetched lazily from the adapter on the next scan, and set to null when the adapter turns off
     * so that a stale scanner is not reused.
     */
    private BluetoothLeScanner scanner;
    //蓝牙扫描设置
    private ScanSettings scanSettings;
    /**
     * Callback of the latest scan. stopScan and stopScanByHash pass it to the scanner, so only the
     * most recent scan can be stopped.
     */
    private LeScanCallback scanCallback;
    /**
     * Last device passed to connectDevice. Unlike mac and deviceType it survives a disconnect,
     * which is what lets reconnect use it.
     */
    private BluetoothDevice device;
    /**
     * MAC key of the current connection, compared by isMacConnected and cleared on disconnect.
     */
    private String mac;
    /**
     * Chooses the service and characteristic UUIDs and which protocol branch the callbacks follow;
     * it is null once the link is gone.
     */
    private BluetoothType deviceType;
    /**
     * Command service found by onServicesDiscovered. sendCommand and sendBytes return false while
     * it is null.
     */
    private BluetoothGattService commService;
    /**
     * Starts true and becomes false when the user refuses the permission dialog or a request with
     * code 20001 is denied. While false, checkLocationPermission posts REFUSE without asking
     * again.
     */
    private boolean permissionGranted = true;
    /**
     * True once the adapter is known to be on. STATE_OFF turns it off, and only initBluetooth or
     * onActivityResult set it again.
     */
    private boolean bluetoothReady = false;
    /**
     * Set by a positive verify reply. isMacConnected requires it, and the verify callbacks fire
     * only while it is false.
     */
    private boolean verified = false;
    private CompleteCallback completeCallback;
    private GattListener gattListener;
    /**
     * Latest device status, built up from the parsed status, power, sound and lock notifications;
     * null after a disconnect.
     */
    private BluetoothStatusEntity deviceStatus;
    private VerifyCallback verifyCallback;
    /**
     * Value taken from a CONNECT_MAC reply and returned by getMacAddress.
     */
    private String deviceMacAddress;
    /**
     * Stops discoverClassic from starting a second search. It is cleared when a discovery finishes
     * or when the classic socket attempt ends.
     */
    private boolean discovering;
    private BroadcastReceiver discoveryReceiver;
    private BondReceiver bondReceiver;
    /**
     * Size used to cut firmware and OTA data. It is 0 until onMtuChanged sets it, so the RH data
     * path and sendInChunks depend on an MTU exchange having taken place.
     */
    private int mtuSize;
    /**
     * 空中升级相关
     */
    private BluetoothGattService upgradeService;          // 升级服务
    /**
     * Shared by both upgrade paths: startUpgrade refuses to start while it is set, and the GATT
     * callbacks use it to tell an upgrade link from a normal one.
     */
    private boolean upgrading = false;                   // 升级中标志
    /**
     * Firmware is sent in 4096-byte blocks. blockIndex runs from 0 to maxBlockIndex and goes into
     * the block command as a single byte.
     */
    private int blockIndex;                       // 当前块索引
    /**
     * Each packet carries mtuSize - 4 firmware bytes. chunkIndex advances only when
     * onCharacteristicRead finds the acknowledgement for it.
     */
    private int chunkIndex;                       // 当前块内的包索引
    private int maxBlockIndex;                       // 最大块索引
    private int chunkCount;                       // 当前块内最大包索引
    /**
     * Whole image read by startUpgrade; sendUpgradeData slices it by blockIndex and chunkIndex.
     */
    private byte[] firmware;                             // 固件文件数据
    /**
     * Expected as 64 hex characters: sendSha256Head sends the first 32 and sendSha256Tail the last
     * 32.
     */
    private String sha256Hex;                            // sha256哈希值
    /**
     * OTA升级
     **/
    private BluetoothGattService otaService;
    /**
     * Created by initOta and dropped by resetOta, so each JL, JC or Z upgrade that starts after a
     * reset gets a new upgrader.
     */
    private OtaUpgrader otaUpgrader;
    /**
     * Receives the pieces that sendInChunks cuts up. startUpgrade creates it and resetOta releases
     * it.
     */
    private TransferSession transferSession;
    /**
     * Registered with the OtaUpgrader by startUpgrade. onConnection acts only on status 1: unless
     * an upgrade is already running, it starts one from the cached update.ufw and turns the
     * progress reports into UpgradeEvents. Success and errors both end in resetOta.
     */
    private OtaStateListener otaStateListener = new OtaStateListener() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            Log.i("BLE", status == 1 ? "OTA连接成功" : "OTA连接失败");
            if (status == 1) {
                //进入传输模式
                if (otaUpgrader.isUpgrading()) {
                    //正在升级中
                } else {
                    // The firmware must already sit in the cache directory under this name.
                    // Without it the upgrade fails before anything is sent and the OTA state is
                    // reset.
                    File file = new File(AppContext.getContext().getCacheDir(), "update.ufw");
                    if (!file.exists()) {
                        EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "升级文件不存在"));
                        resetOta();
                        return;
                    }
                    //设置升级文件
                    otaUpgrader.getOption().setFirmwarePath(file.getAbsolutePath());
                    otaUpgrader.startOta(new OtaProgressListener() {
                        @Override
                        public void onStart() {
                            Log.i("BLE", "开始OTA");
                        }

                        @Override
                        public void onProgress(int type, float percent) {
                            Log.i("BLE", type + "进度：" + percent);
                            // Maps the two phases onto one bar: type 0 fills 5 to 50 and type 1
                            // fills 50 to 100. Type 0 at 50 percent gives 5 + 22.5, cast to 27;
                            // type 1 at 50 percent gives 75. Any other type reports 0.
                            int progress = 0;
                            if (type == 0) {
                                //数据传输
                                progress = (int) (5 + (45 * percent / 100));
                            } else if (type == 1) {
                                progress = (int) (50 + (50 * percent / 100));
                            }
                            EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.UPGRADING, progress, null));
                        }

                        @Override
                        public void onStop() {
                            Log.i("BLE", "升级成功");
                            // 100 is posted before SUCCESS so a progress display reaches its end
                            // even when the last report was lower.
                            EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.UPGRADING, 100, null));
                            EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.SUCCESS, null, null));
                            resetOta();
                        }

                        @Override
                        public void onNeedReconnect(String address, boolean isNewReconnectWay) {

                        }

                        @Override
                        public void onError(BaseError e) {
                            Log.i("BLE", "错误信息" + e.getMessage());
                            // Any error reports FAILED with the upgrader's message and resets, so
                            // the next startUpgrade begins with a new upgrader.
                            EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "升级失败：" + e.getMessage()));
                            resetOta();
                        }
                    });
                }
            }
        }
    };

    /**
     * Ends a JL, JC or Z upgrade. It turns off ae02 notifications if the link is still up, drops
     * the upgrader and service, releases the transfer session and clears both callbacks. Because
     * gattListener is cleared as well, a listener given to setGattListener must be set again for
     * the next upgrade.
     */
    @SuppressLint("MissingPermission")
    private void resetOta() {
        upgrading = false;
        if (gatt != null && otaService != null) {
            //取消通知
            gatt.setCharacteristicNotification(otaService.getCharacteristic(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb")), false);
        }
        otaService = null;
        otaUpgrader = null;
        if (transferSession != null) {
            transferSession.release();
            transferSession = null;
        }
        completeCallback = null;
        gattListener = null;
    }

    /**
     * Synchronized so that chunks from concurrent sendInChunks calls reach the session whole and
     * one at a time. After resetOta the session is null and chunks are dropped.
     */
    private synchronized void writeChunk(byte[] data) {
        if (transferSession != null) {
            transferSession.write(data);
        }
    }

    /**
     * Compares addresses ignoring case, so a lower-case MAC still matches. getBondedDevices
     * returns null when Bluetooth is not ready, so callers must check isBluetoothReady first, as
     * scanByMac does.
     */
    private BluetoothDevice findBondedDevice(String mac) {
        Set<BluetoothDevice> devices = getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (!TextUtils.isEmpty(device.getAddress()) && !TextUtils.isEmpty(mac) && TextUtils.equals(device.getAddress().toUpperCase(), mac.toUpperCase())) {
                return device;
            }
        }
        return null;
    }

    /**
     * GX devices use the ae4x UUID set and every other type, including a null deviceType after a
     * disconnect, uses the 6e40 set. The three helpers must agree, and onCharacteristicChanged
     * matches the same notify UUIDs as literal strings.
     */
    private String getNotifyUuid(BluetoothType type) {
        if (type == BluetoothType.GX) {
            return "0000ae42-0000-1000-8000-00805f9b34fb";
        }
        return "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    }

    private String getWriteUuid(BluetoothType type) {
        if (type == BluetoothType.GX) {
            return "0000ae41-0000-1000-8000-00805f9b34fb";
        }
        return "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    }

    private String getCommServiceUuid(BluetoothType type) {
        if (type == BluetoothType.GX) {
            return "0000ae40-0000-1000-8000-00805f9b34fb";
        }
        return "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    }

    /**
     * 发送数据块开始命令，全部块发送完后发送结束命令
     */
    @SuppressLint("MissingPermission")
    private void sendUpgradeBlock() {
        // Runs with the next blockIndex each time all chunks of a block are acknowledged. Once
        // blockIndex passes maxBlockIndex, it reports 90 percent and sends the end command
        // instead.
        if (blockIndex > maxBlockIndex) {
            //全部传输完毕
            Log.i("BLE", "全部传输完结");
            EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.UPGRADING, 90, null));
            sendUpgradeEnd();
            return;
        }
        // The block command is three bytes: opcode 4, the block index as one byte, and a zero. Its
        // confirmed write, seen as opcode 4 in onCharacteristicWrite, starts the chunk loop for
        // this block.
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 4);
        buffer.put((byte) blockIndex);
        buffer.put((byte) 0x00);
        BluetoothUtils.logBytes(buffer.array());
        // Blocks cover 10 to 90 percent. With maxBlockIndex 2, which means three blocks, block 1
        // reports 10 + (int)(80 / 3) = 36.
        EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.UPGRADING, 10 + (int) (1.0f * blockIndex * 80 / (maxBlockIndex + 1)), null));
        if (upgradeService != null) {
            BluetoothGattCharacteristic characteristic = upgradeService.getCharacteristic(UUID.fromString("00007000-0000-1000-8000-00805f9b34fb"));
            //有响应
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(buffer.array());
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * 空中升级相关
     */
    //发送升级头
    @SuppressLint("MissingPermission")
    private void sendUpgradeHeader() {
        // Thirteen little-endian bytes: opcode 2, a fixed 32-bit constant, the image length, and
        // the payload size mtuSize - 4. It follows the device's confirmation of the sha256 tail;
        // the device then continues the upgrade with an opcode 3 notification on 7000.
        ByteBuffer buffer = ByteBuffer.allocate(13);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 2);
        buffer.putInt(0x18058000);
        buffer.putInt(firmware.length);
        // Tells the device how many firmware bytes each data packet will carry, so the header can
        // only be sent once mtuSize is known.
        buffer.putInt(mtuSize - 4);
        BluetoothUtils.logBytes(buffer.array());
        if (upgradeService != null) {
            BluetoothGattCharacteristic characteristic = upgradeService.getCharacteristic(UUID.fromString("00007000-0000-1000-8000-00805f9b34fb"));
            //有响应
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(buffer.array());
            gatt.writeCharacteristic(characteristic);
        }
    }

    //发送升级头部
    @SuppressLint("MissingPermission")
    private void sendSha256Head() {
        // Only a 64-character hex digest is accepted. Any other length ends the upgrade at once,
        // before any firmware is sent.
        if (sha256Hex.length() == 64) {
            // Adds 01 00 in front of the first half of the digest, giving 18 bytes. The confirmed
            // write starting with those two bytes triggers sendSha256Tail.
            byte[] bytes = BluetoothUtils.hexToBytes("0100" + sha256Hex.substring(0, 32));
            BluetoothUtils.logBytes(bytes);
            if (upgradeService != null) {
                BluetoothGattCharacteristic characteristic = upgradeService.getCharacteristic(UUID.fromString("00007000-0000-1000-8000-00805f9b34fb"));
                //有响应
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                characteristic.setValue(bytes);
                gatt.writeCharacteristic(characteristic);
            }
        } else {
            //sha256长度不一致
            resetUpgradeService();
            EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.FAILED, null, "sha256长度不一致"));
        }
    }

    @SuppressLint("MissingPermission")
    private void sendSha256Tail() {
        // Same layout, using 01 01 and the second half. Its confirmation triggers
        // sendUpgradeHeader. The method relies on sendSha256Head having checked the length.
        byte[] bytes = BluetoothUtils.hexToBytes("0101" + sha256Hex.substring(32, 64));
        BluetoothUtils.logBytes(bytes);
        if (upgradeService != null) {
            BluetoothGattCharacteristic characteristic = upgradeService.getCharacteristic(UUID.fromString("00007000-0000-1000-8000-00805f9b34fb"));
            //有响应
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }
    }

    //发送升级结束命令
    @SuppressLint("MissingPermission")
    private void sendUpgradeEnd() {
        // A single opcode 5 byte, sent once every block is acknowledged. The device's check result
        // then arrives as an opcode 6 notification.
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0x05);
        BluetoothUtils.logBytes(buffer.array());
        if (upgradeService != null) {
            BluetoothGattCharacteristic characteristic = upgradeService.getCharacteristic(UUID.fromString("00007000-0000-1000-8000-00805f9b34fb"));
            //有响应
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(buffer.array());
            gatt.writeCharacteristic(characteristic);
        }
    }

    //发送具体升级数据
    @SuppressLint("MissingPermission")
    private void sendUpgradeData() {
        // Sends one chunk of the current block, or moves on to the next block once chunkIndex has
        // passed chunkCount. Each chunk write makes onCharacteristicWrite read 7001, and
        // onCharacteristicRead calls back here, so chunks go out one at a time.
        if (chunkIndex > chunkCount) {
            //增加块索引
            blockIndex++;
            //发送下一块
            sendUpgradeBlock();
            return;
        }
        int size = mtuSize - 4;
        // The last chunk of a block carries whatever is left. With mtuSize 247 (243 bytes per
        // chunk) and a 10000-byte image, block 2 holds 1808 bytes, chunkCount is 7, and chunk 7
        // gets 10000 - (8192 + 243 * 7) = 107 bytes. In a full block, chunk 16 gets 4096 - 243 *
        // 16 = 208 bytes.
        if (chunkIndex == chunkCount) {
            if (blockIndex == maxBlockIndex) {
                size = firmware.length - (blockIndex * 4096 + (mtuSize - 4) * chunkIndex);
            } else {
                size = 4096 - (mtuSize - 4) * chunkIndex;
            }
        }
        byte[] data = new byte[size];
        System.arraycopy(firmware, blockIndex * 4096 + chunkIndex * (mtuSize - 4), data, 0, data.length);
        // The packet is one index byte plus the data, mtuSize - 3 bytes at most, which is the
        // largest value one GATT write carries at that MTU.
        ByteBuffer buffer = ByteBuffer.allocate(data.length + 1);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) chunkIndex);
        buffer.put(data);
        BluetoothUtils.logBytes(buffer.array());
        if (upgradeService != null) {
            BluetoothGattCharacteristic characteristic = upgradeService.getCharacteristic(UUID.fromString("00007001-0000-1000-8000-00805f9b34fb"));
            //分包发送，所以不需要回复
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(buffer.array());
            gatt.writeCharacteristic(characteristic);
        }
    }

    //获取升级服务并开启通知
    @SuppressLint("MissingPermission")
    private boolean enableUpgradeNotify() {
        // Looks up the upgrade service 2600 and turns on local notifications for 7000, where the
        // opcode 3 and 6 replies arrive. upgradeService is assigned even when the lookup returns
        // null, so a missing service leaves it null and returns false.
        BluetoothGattService service = gatt.getService(UUID.fromString("00002600-0000-1000-8000-00805f9b34fb"));
        upgradeService = service;
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00007000-0000-1000-8000-00805f9b34fb"));
            gatt.setCharacteristicNotification(characteristic, true);
            return true;
        }
        return false;
    }

    /**
     * Ends the RH path by clearing the flag, the digest and the image and disabling 7000
     * notifications, so that startUpgrade can run again.
     */
    @SuppressLint("MissingPermission")
    private void resetUpgradeService() {
        //重置数据
        upgrading = false;
        sha256Hex = null;
        firmware = null;
        if (gatt != null && upgradeService != null) {
            //取消通知
            gatt.setCharacteristicNotification(upgradeService.getCharacteristic(UUID.fromString("00007000-0000-1000-8000-00805f9b34fb")), false);
        }
        upgradeService = null;
    }

    /**
     * An RH upgrade cannot go on without the link: it is reset and reported as failed.
     */
    private void failUpgradeOnLostLink() {
        // upgradeService is non-null only while an RH upgrade is in progress, so a normal
        // disconnect posts nothing here.
        if (upgradeService != null) {
            resetUpgradeService();
            EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.FAILED, null, "连接断开，升级失败"));
        }
    }

    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN became runtime permissions in API 31, so on 30 and
     * lower there is nothing to check and the result is true.
     */
    private boolean hasBlePermissions(Activity activity) {
        return Build.VERSION.SDK_INT <= 30
                || (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
    }

    //音效配置完成后测试音效时附带的模式
    private int audioMode;

    private byte[] audioData;//音效二进制包
    /**
     * Each SEND_AUDIO command carries up to this many bytes, written as twice as many hex
     * characters.
     */
    private int audioPacketSize = 86;//音效包大小
    /**
     * Counts from 1: packet n covers the bytes from (n - 1) * 86 onward and is sent with the
     * number n - 1.
     */
    private int audioPacketIndex = 1;//当前传输包序
    private int audioPacketCount = 0;//包总数
    /**
     * While true, sendCommand refuses status, power and sound queries, and startAudioConfig
     * refuses a second upload.
     */
    private boolean audioConfiguring = false;//是否正在配置音效

    public boolean isBluetoothReady() {
        return bluetoothReady;
    }

    /**
     * Checks the name of the device last passed to connectDevice, which stays set after a
     * disconnect.
     */
    @SuppressLint({"MissingPermission"})
    public boolean isGmlDevice() {
        return device != null &&
                !TextUtils.isEmpty(device.getName()) && device.getName().startsWith("GML");
    }

    /**
     * Accepts one exact name and three prefixes. Both scan handlers drop every other advertised
     * name.
     */
    public boolean isSupportedName(String name) {
        return !TextUtils.isEmpty(name) && (TextUtils.equals(name, "Gemini puart") || name.startsWith("GML") || name.startsWith("GX") || name.startsWith("CCC"));
    }

    /**
     * 蓝牙管理有关
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //启动蓝牙回调
        if (resultCode == Activity.RESULT_OK) {
            // The activity must forward its result here. Readiness depends only on resultCode;
            // requestCode is only echoed in the InitEvent so the caller can match it.
            bluetoothReady = true;
            EventBus.getDefault().post(new InitEvent(InitEvent.Status.SUCCESS, requestCode));
        } else {
            bluetoothReady = false;
            EventBus.getDefault().post(new InitEvent(InitEvent.Status.FAIL, requestCode));
        }
    }

    public boolean onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Starts true, so an empty grantResults counts as all granted.
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // 20001 is the request code used by checkLocationPermission. Only its result is
        // remembered; a denied grant short-circuits later requests to REFUSE.
        if (requestCode == 20001) permissionGranted = allGranted;
        if (requestCode == 20001 && allGranted) {
            EventBus.getDefault().post(RequestPermissionEvent.SUCCESS);
        }
        // True only for request 20001 with every permission granted. Other request codes return
        // false and leave permissionGranted unchanged.
        return requestCode == 20001 && allGranted;
    }

    /**
     * 连接设备有关
     */
    public void reconnect(Context context) {
        // A dropped link or disconnect() clears mac and deviceType, so the session's are used.
        connectDevice(context, device, CommandFactory.getInstance().getMac(), CommandFactory.getInstance().getBluetoothType());
    }

    /**
     * Replaces any earlier listener; resetOta later sets it to null.
     */
    public void setGattListener(GattListener listener) {
        this.gattListener = listener;
    }

    @SuppressLint("MissingPermission")
    public void disconnect() {
        //断开连接，释放蓝牙资源
        if (gatt != null) {
            // Closes without calling disconnect(). After close no further onConnectionStateChange
            // arrives for this client, so the cleanup that callback does for a dropped link is
            // repeated here, but without posting a DISCONNECTED event.
            gatt.close();
            gatt = null;
            commService = null;
        }
        mac = null;
        deviceType = null;
        verified = false;
        verifyCallback = null;
        deviceStatus = null;
        deviceMacAddress = null;
        // An interrupted sound upload or RH upgrade cannot go on, so both are cleared here as they
        // are on a dropped link.
        resetAudioState();
        failUpgradeOnLostLink();
        try {
            // If the adapter is missing or off, the scanner is dropped so the next scan fetches a
            // new one. Exceptions from the adapter lookup are ignored.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                scanner = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 扫描设备有关
     */
    @SuppressLint("MissingPermission")
    public void startScan(int scanHash) {
        // Stopping first keeps at most one scan running, because the old callback is replaced
        // below and could not be stopped afterwards.
        stopScan();
        if (scanner == null) {
            // adapter must already be set by initBluetooth; startScan itself does not check
            // isBluetoothReady.
            scanner = adapter.getBluetoothLeScanner();
        }
        scanSettings = buildScanSettings();
        // The scanHash tags every DeviceFoundEvent of this scan and lets stopScanByHash stop only
        // this scan.
        scanCallback = new LeScanCallback(scanHash);
        try {
            // A null filter list reports every advertiser, and name filtering happens in
            // handleScanResultByType. Exceptions thrown here are swallowed, and failures reported
            // later reach onScanFailed, which posts nothing for a scan by type.
            scanner.startScan(null, scanSettings, scanCallback);
        } catch (Exception ignore) {
            //异常
        }
    }

    /**
     * Built once and reused by every later scan. It uses low latency mode and, from API 23, sticky
     * matching with every match reported; when offloaded batching is supported, a report delay of
     * 0 asks for each result at once instead of in batches.
     */
    private ScanSettings buildScanSettings() {
        if (scanSettings == null) {
            ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            }
            if (adapter.isOffloadedScanBatchingSupported()) {
                builder.setReportDelay(0L);
            }
            scanSettings = builder.build();
        }
        return scanSettings;
    }

    @SuppressLint("MissingPermission")
    public void scanByMac(String mac) {
        // Posted before any check, so every call shows SCANNING first, followed by SUCCESS or
        // FAILED now or from the scan callback later.
        EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.SCANNING, null, null, mac, false));
        if (TextUtils.isEmpty(mac)) {
            EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.FAILED, null, "MAC地址不存在", mac, false));
            return;
        }
        if (isBluetoothReady()) {
            //停止已有的扫描
            stopScan();
            //判断是否已经配对
            BluetoothDevice device = findBondedDevice(mac);
            // A bonded device is reported at once without scanning. Its event carries false in the
            // last argument, while results from an actual scan carry true.
            if (null != device) {
                //已经配对
                EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.SUCCESS, device, "", mac, false));
            } else {
                //未配对，继续搜寻
                if (scanner == null) {
                    scanner = adapter.getBluetoothLeScanner();
                }
                scanSettings = buildScanSettings();
                // A MAC scan has scanHash 0, so stopScanByHash(0) also stops it.
                scanCallback = new LeScanCallback(mac);
                try {
                    scanner.startScan(null, scanSettings, scanCallback);
                } catch (Exception ignore) {
                    //异常
                    EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.FAILED, null, "扫描失败", mac, false));
                }
            }
        } else {
            EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.FAILED, null, "蓝牙未初始化", mac, false));
        }
    }


    @SuppressLint("MissingPermission")
    public void stopScan() {
        // Stops whichever scan scanCallback belongs to. The callback is kept after stopping.
        // Exceptions are ignored so that a stop on an unusable scanner does not reach the caller.
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception ignore) {
                //异常
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void stopScanByHash(int scanHash) {
        if (scanner != null && scanCallback != null) {
            // A scan is stopped only if it was started with the same hash. MAC scans carry
            // scanHash 0.
            if (scanCallback.getScanHash() == scanHash) {
                try {
                    scanner.stopScan(scanCallback);
                } catch (Exception ignore) {
                    //异常
                }
            }
        }
    }

    /**
     * 配对连接有关
     */
    @SuppressLint("MissingPermission")
    private void connectClassic(BluetoothDevice device) {
        // Runs on a new thread because BluetoothSocket.connect() blocks until it connects or
        // fails. Either outcome clears discovering, which lets discoverClassic run again;
        // CONNECTING is posted from this thread before the attempt.
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    EventBus.getDefault().post(ClassicalEvent.CONNECTING);
                    // 00001101 is the standard Serial Port Profile UUID for an RFCOMM channel.
                    socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    socket.connect();
                    EventBus.getDefault().post(ClassicalEvent.CONNECTED);
                    discovering = false;
                } catch (Exception e) {
                    try {
                        // A failed connect closes the half-opened socket before FAILED is posted.
                        if (socket != null) socket.close();
                    } catch (Exception ignore) {
                    }
                    EventBus.getDefault().post(ClassicalEvent.FAILED);
                    discovering = false;
                }
            }
        }).start();
    }

    /**
     * 经典搜索有关
     */
    @SuppressLint("MissingPermission")
    public void discoverClassic(Activity activity, String deviceName) {
        // Without an enabled adapter, or while a search or connect is still running, the call does
        // nothing and posts no event.
        if (!isBluetoothReady()) {
            return;
        }
        if (discovering) {
            return;
        }
        discovering = true;
        //判断是否已经配对
        //未配对，继续搜寻
        BluetoothDevice device = null;
        // The loop has no break, so when several bonded devices share the name, the last one wins.
        // A bonded match skips discovery and connects directly.
        for (BluetoothDevice d : getBondedDevices()) {
            if (TextUtils.equals(d.getName(), deviceName)) {
                device = d;
            }
        }
        if (device == null) {
            // Each discovery looks for its own target; a receiver still registered for an earlier
            // one is dropped first.
            if (discoveryReceiver != null) {
                try {
                    activity.getApplicationContext().unregisterReceiver(discoveryReceiver);
                } catch (Exception ignore) {
                }
            }
            discoveryReceiver = new DiscoveryReceiver(activity, deviceName);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(BluetoothDevice.ACTION_FOUND);
            iFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Registration, on the application context, is balanced when the target is found or
            // the discovery ends.
            activity.getApplicationContext().registerReceiver(discoveryReceiver, iFilter);
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // A running discovery is cancelled before the new one starts. The finished broadcast
            // caused by that cancel is why DiscoveryReceiver checks isDiscovering before
            // unregistering.
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
            btAdapter.startDiscovery();
            EventBus.getDefault().post(ClassicalEvent.SEARCHING);
        } else {
            connectClassic(device);
        }
    }

    /**
     * Waits for a device with exactly targetName during one discovery. On a match it unregisters
     * itself, stops discovery and hands the device to connectClassic; discovering then stays true
     * until that connect ends.
     */
    private class DiscoveryReceiver extends BroadcastReceiver {

        private String targetName;
        private Activity activity;

        public DiscoveryReceiver(Activity activity, String targetName) {
            // The activity is used only for its application context, where the receiver was
            // registered.
            this.activity = activity;
            this.targetName = targetName;
        }

        @Override
        @SuppressLint("MissingPermission")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //找到设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Names are compared exactly, including case.
                if (device != null && TextUtils.equals(device.getName(), targetName)) {
                    try {
                        activity.getApplicationContext().unregisterReceiver(this);
                        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    } catch (Exception ignore) {
                    }
                    connectClassic(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //搜索结束
                discovering = false;
                // The end of a discovery cancelled to start this one is not the end of this one.
                if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                    try {
                        activity.getApplicationContext().unregisterReceiver(this);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    /**
     * 绑定设备有关
     */
    @SuppressLint("MissingPermission")
    public void bondDevice(Activity activity, BluetoothDevice device, String bondKey) {
        // Any earlier bond receiver is unregistered first, so only one pending bond reports
        // events. It lives on the application context, which outlasts the activity.
        if (bondReceiver != null) {
            bondReceiver.unregister(activity.getApplicationContext());
        }
        bondReceiver = new BondReceiver(device, bondKey);
        bondReceiver.register(activity.getApplicationContext());
        // createBond starts pairing. BONDING is posted right away, and the outcome arrives later
        // through BondReceiver.
        device.createBond();
        EventBus.getDefault().post(new BondEvent(BondEvent.BondStatus.BONDING, device, bondKey));
    }

    /**
     * Reports the outcome of one createBond call for one device, tagged with bondKey so that
     * listeners can tell bonds apart.
     */
    public class BondReceiver extends BroadcastReceiver {

        private BluetoothDevice device;
        private String bondKey;

        public BondReceiver(BluetoothDevice device, String bondKey) {
            this.device = device;
            this.bondKey = bondKey;
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            // Registered for bond changes and pairing requests; onReceive acts only on bond
            // changes.
            context.registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so this must run at most once per register. The bondReceiver == this
            // check in onReceive keeps it from running twice.
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    // Other devices' bond changes are not this bond's result.
                    if (!device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                        return;
                    }
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    // Once bonded or refused, the receiver is no longer needed.
                    if ((bondState == BluetoothDevice.BOND_BONDED || bondState == BluetoothDevice.BOND_NONE) && bondReceiver == this) {
                        unregister(context.getApplicationContext());
                        bondReceiver = null;
                    }
                    // BOND_BONDING only means pairing is under way and posts nothing. BONDED and
                    // NONE post SUCCESS or FAILED.
                    switch (bondState) {
                        case BluetoothDevice.BOND_BONDING:
                            //绑定中
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            //已绑定
                            EventBus.getDefault().post(new BondEvent(BondEvent.BondStatus.SUCCESS, device, bondKey));
                            break;
                        case BluetoothDevice.BOND_NONE:
                            //未绑定
                            EventBus.getDefault().post(new BondEvent(BondEvent.BondStatus.FAILED, device, bondKey));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 数据传输 写入、读取 有关
     */
    //传输音效包第一个包
    public void startAudioTransfer() {
        // Runs when the device accepts SET_AUDIO. The packet count rounds up: a 200-byte file
        // gives 2 full packets plus 28 bytes, so 3 packets of 86, 86 and 28 bytes.
        audioPacketIndex = 1;
        audioPacketCount = audioData.length % audioPacketSize == 0 ? audioData.length / audioPacketSize : (1 + audioData.length / audioPacketSize);
        sendAudioPacket();
    }

    /**
     * Clears the upload and the audioConfiguring flag, so status queries pass sendCommand again.
     * audioMode is left for sendAudioPacket to clear.
     */
    private void resetAudioState() {
        audioData = null;
        audioPacketIndex = 1;
        audioPacketCount = 0;
        audioConfiguring = false;
    }

    /**
     * Ends a sound upload that could not go on and tells the page why.
     */
    private void failAudio(String msg) {
        resetAudioState();
        EventBus.getDefault().post(new AudioConfigEvent(msg, AudioConfigEvent.Status.FAIL));
    }

    //分包传输音效数据
    private void sendAudioPacket() {
        // Each SEND_AUDIO acknowledgement calls this again, so one packet goes out per reply. Past
        // the last packet it reports success and resets, and only then sends TEST_AUDIO with the
        // chosen mode, once the flag is already cleared.
        if (audioPacketIndex > audioPacketCount) {
            //传输完毕
            Log.i("BLE", "传输完毕");
            resetAudioState();
            EventBus.getDefault().post(new AudioConfigEvent(AudioConfigEvent.Status.SUCCESS, null));
            //测试音效
            sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.TEST_AUDIO) + audioMode);
            audioMode = 0;
            return;
        }
        // Only the last packet is shorter: with 200 bytes, packet 3 gets 200 - 2 * 86 = 28 bytes.
        byte[] packet = new byte[audioPacketIndex == audioPacketCount ? (audioData.length - (audioPacketIndex - 1) * audioPacketSize) : audioPacketSize];
        System.arraycopy(audioData, (audioPacketIndex - 1) * audioPacketSize, packet, 0, packet.length);
        // The command is the SEND_AUDIO prefix, the packet number counted from 0 and padded to
        // five digits, then the bytes as hex, so packet 1 goes out as 00000.
        if (!sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.SEND_AUDIO) + String.format("%05d", audioPacketIndex - 1) + BluetoothUtils.bytesToHex(packet))) {
            failAudio("音效发送失败");
            return;
        }
        // Advanced only after a write that started, so the ratio in onCharacteristicChanged counts
        // the packets already sent.
        audioPacketIndex += 1;
    }

    @SuppressLint("MissingPermission")
    public void writeOtaPacket(byte[] packet, CompleteCallback completeCallback) {
        // Reports a failure through an event, not an exception, when the link or the OTA service
        // is gone. Otherwise the callback is kept until the next packet replaces it, and it runs
        // when the write to ae01 completes.
        if (gatt == null || otaService == null) {
            //异常
            EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "升级服务中断"));
            return;
        }
        this.completeCallback = completeCallback;
        BluetoothGattCharacteristic characteristic = otaService.getCharacteristic(UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb"));
        characteristic.setValue(packet);
        BluetoothUtils.logBytes(packet);
        gatt.writeCharacteristic(characteristic);
    }

    @SuppressLint("MissingPermission")
    public boolean sendCommand(String command) {
        // Returns false when there is no link or command service, or when a status, power or sound
        // query meets a sound upload in progress. Otherwise it returns the result of
        // writeCharacteristic, which says whether the write was started, not whether the device
        // received it.
        if (gatt != null && commService != null) {
            if (audioConfiguring && (command.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.STATUS)) || command.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.ZK_STATUS)) || command.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.GET_VOICE)))) {
                //音效配置中不发送状态查询
                return false;
            }
            // The write characteristic is chosen by deviceType, so the GX set and the other set
            // are not mixed.
            BluetoothGattCharacteristic characteristic = commService.getCharacteristic(UUID.fromString(getWriteUuid(deviceType)));
            characteristic.setValue(command);
            return gatt.writeCharacteristic(characteristic);
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public boolean sendBytes(byte[] bytes) {
        // Same as sendCommand but for raw bytes, and without the sound-upload filter.
        if (gatt == null || commService == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = commService.getCharacteristic(UUID.fromString(getWriteUuid(deviceType)));
        characteristic.setValue(bytes);
        return gatt.writeCharacteristic(characteristic);
    }

    //检验结束，通知客户端升级成功
    @SuppressLint("MissingPermission")
    public void sendUpgradeFinish() {
        // Seventeen bytes: opcode 7 twice, the image length in three bytes, then three 32-bit
        // constants. firmware must still be set, that is, an RH upgrade must still be in progress.
        // 100 percent and SUCCESS are posted as soon as the write starts, not when it is
        // confirmed, and the state is reset right away.
        ByteBuffer buffer = ByteBuffer.allocate(17);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 7);
        buffer.put((byte) 7);
        // intToThreeBytes produces its own array, so the buffer's byte order does not apply to
        // these three bytes.
        buffer.put(BluetoothUtils.intToThreeBytes(firmware.length));
        buffer.putInt(0x18058000);
        buffer.putInt(0x18034000);
        buffer.putInt(0x18034000);
        BluetoothUtils.logBytes(buffer.array());
        if (upgradeService != null) {
            BluetoothGattCharacteristic characteristic = upgradeService.getCharacteristic(UUID.fromString("00007000-0000-1000-8000-00805f9b34fb"));
            //有响应
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(buffer.array());
            gatt.writeCharacteristic(characteristic);
            EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.UPGRADING, 100, null));
            EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.SUCCESS, null, null));
            //重置数据
            resetUpgradeService();
        }
    }

    /**
     * 开始空中升级
     */
    @SuppressLint("MissingPermission")
    public void startUpgrade(File file, String sha256Hex) {
        // Only one upgrade runs at a time; resetUpgradeService or resetOta clear the flag.
        if (upgrading) {
            EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "操作频繁，请稍后重试"));
            return;
        }
        if (gatt == null) {
            EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "未获取到服务，升级失败"));
            return;
        }
        // RH path: turn on 7000 notifications, load the image and the digest, then request an MTU
        // of 512. The upgrade itself starts in onMtuChanged, which sets mtuSize and sends the
        // digest head.
        if (deviceType == BluetoothType.RH) {
            if (!enableUpgradeNotify()) {
                EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "未获取到服务，升级失败"));
                return;
            }
            firmware = BluetoothUtils.readFileBytes(file);
            if (firmware == null) {
                EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "升级文件读取失败"));
                return;
            }
            this.sha256Hex = sha256Hex;
            // An empty digest fails here, before the flag is set, so a later call can try again.
            if (TextUtils.isEmpty(sha256Hex)) {
                EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "sha256不存在"));
                return;
            }
            upgrading = true;
            //MTU变更后开始发送sha256
            gatt.requestMtu(512);
            return;
        }
        // Types other than RH, JL, JC and Z return without posting any event.
        if (deviceType != BluetoothType.JL && deviceType != BluetoothType.JC && deviceType != BluetoothType.Z) {
            return;
        }
        // OTA path: a new TransferSession, the listener registered, then the descriptor write on
        // ae02. Its confirmation in onDescriptorWrite requests MTU 200, and onMtuChanged then
        // tells the upgrader that the link is connected.
        initOta();
        completeCallback = null;
        transferSession = new TransferSession();
        otaUpgrader.registerCallback(otaStateListener);
        if (enableOtaNotify()) {
            // The flag is set as soon as the descriptor write starts, so it is already true by the
            // time onMtuChanged runs.
            upgrading = true;
            return;
        }
        EventBus.getDefault().post(new UpgradeEvent(deviceType, UpgradeEvent.Status.FAILED, null, "未获取到服务，升级失败"));
    }

    /**
     * 获取设备信息有关
     */
    public String getMacAddress() {
        return deviceMacAddress;
    }

    @SuppressLint("MissingPermission")
    public Set<BluetoothDevice> getBondedDevices() {
        // Returns null, not an empty set, when Bluetooth is not ready.
        if (!isBluetoothReady()) {
            return null;
        }
        return adapter.getBondedDevices();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public BluetoothStatusEntity getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * 初始化蓝牙有关
     */
    public boolean checkLocationPermission(Activity activity) {
        //判断是否有权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && hasBlePermissions(activity)) {
            // True only when the permissions are already held. Every other path returns false, and
            // the outcome arrives later as a RequestPermissionEvent.
            return true;
        }
        if (!permissionGranted) {
            //之前拒绝过
            EventBus.getDefault().post(RequestPermissionEvent.REFUSE);
            return false;
        }
        //展示权限申请窗口
        DialogHelper.showPermissionDialog(activity,
                "开启位置权限",
                "允许" + activity.getString(R.string.app_name) + "获取您当前的定位权限用于扫描蓝牙, 否则将无法搜寻附近蓝牙车辆进行连接",
                new DialogHelper.PermissionListener() {
                    @Override
                    public void onRefuse() {
                        //点击拒绝
                        permissionGranted = false;
                        EventBus.getDefault().post(RequestPermissionEvent.REFUSE);
                    }

                    @Override
                    public void onAgree() {
                        //点击同意
                        EventBus.getDefault().post(RequestPermissionEvent.REQUEST);
                        // Up to API 30 only fine location is requested; from API 31 the two
                        // Bluetooth permissions are added. All use code 20001 so that
                        // onRequestPermissionsResult records the answer.
                        if (Build.VERSION.SDK_INT <= 30) {
                            ActivityCompat.requestPermissions(activity, new String[]{
                                            Manifest.permission.ACCESS_FINE_LOCATION},
                                    20001);
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    Manifest.permission.BLUETOOTH_SCAN
                            }, 20001);
                        }
                        // Set before the user answers the system dialog;
                        // onRequestPermissionsResult then overwrites it with the real answer.
                        permissionGranted = true;
                    }
                });
        return false;
    }

    @SuppressLint("MissingPermission")
    public void init(Activity activity) {
        // Uses CommandFactory.INIT_REQUEST_CODE, so its InitEvents and any enable result carry
        // that code.
        initBluetooth(activity, CommandFactory.INIT_REQUEST_CODE);
    }

    @SuppressLint("MissingPermission")
    public void initBluetooth(Activity activity, int requestCode) {
        // INIT goes out first, then SUCCESS or FAIL either right here or, when the adapter is off,
        // later from onActivityResult after the system enable dialog.
        EventBus.getDefault().post(new InitEvent(InitEvent.Status.INIT, requestCode));
        //获取蓝牙适配器
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without an adapter gets FAIL, and no receiver is registered.
        if (adapter == null) {
            //发送事件不支持蓝牙操作
            EventBus.getDefault().post(new InitEvent(InitEvent.Status.FAIL, requestCode));
            return;
        }
        if (!adapter.isEnabled()) {
            //跳转打开蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, requestCode);
        } else {
            //处于打开状态
            bluetoothReady = true;
            EventBus.getDefault().post(new InitEvent(InitEvent.Status.SUCCESS, requestCode));
        }
        //监听蓝牙状态变化 (on the application context, for the whole process)
        if (stateReceiver == null) {
            // Registered on the application context only the first time, so later initBluetooth
            // calls reuse it.
            stateReceiver = new StateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            activity.getApplicationContext().registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * 初始化OTA
     */
    public void initOta() {
        // Creates the upgrader once and configures it with priority 0, useAuth true, an interval
        // of 500 ms, a timeout of 15000 ms, MTU 200 with changeMtu false, and useServer false. The
        // MTU is the same 200 that onDescriptorWrite requests.
        if (otaUpgrader == null) {
            otaUpgrader = new OtaUpgrader(AppContext.getContext());
            OtaConfig config = OtaConfig.create();
            config.setPriority(0).setUseAuth(true).setIntervalMs(500).setTimeoutMs(15000).setMtu(200).setChangeMtu(false).setUseServer(false);
            otaUpgrader.configure(config);
        }
    }

    //广播接收者
    public class StateReceiver extends BroadcastReceiver {

        /**
         * Turning Bluetooth off clears readiness and the scanner. Turning it on only posts OPEN,
         * so bluetoothReady stays false until initBluetooth or onActivityResult sets it. ACL
         * connect and disconnect broadcasts are received but change nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (bluetoothState) {
                            case BluetoothAdapter.STATE_OFF:
                                bluetoothReady = false;
                                scanner = null;
                                EventBus.getDefault().post(MonitorEvent.CLOSE);
                                break;
                            case BluetoothAdapter.STATE_ON:
                                EventBus.getDefault().post(MonitorEvent.OPEN);
                                break;
                            default:
                                break;
                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        //连接回调
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        //断开回调
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * One callback per scan, in one of two modes: a scan by type, built with scanHash and with
     * targetMac null, or a MAC search, built with targetMac and with scanHash 0.
     */
    public class LeScanCallback extends ScanCallback {

        private int scanHash;
        /**
         * 按MAC地址扫描时的目标地址
         */
        private String targetMac;

        public LeScanCallback(int scanHash) {
            this.scanHash = scanHash;
        }

        public LeScanCallback(String targetMac) {
            this.targetMac = targetMac;
        }

        public int getScanHash() {
            return scanHash;
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            //扫描失败
            super.onScanFailed(errorCode);
            // Only MAC searches report a failure; a scan by type fails without any event.
            if (!TextUtils.isEmpty(targetMac)) {
                //发送扫描异常
                EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.FAILED, null, "扫描失败", targetMac, true));
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            //持续返回当前结果
            if (!TextUtils.isEmpty(targetMac)) {
                //专门寻找指定MAC地址的设备
                handleScanResultByMac(result, targetMac);
            } else {
                handleScanResultByType(result, scanHash);
            }
        }
    }

    /**
     * 按照设备类型扫描到设备后事件处理
     */
    @SuppressLint("MissingPermission")
    private void handleScanResultByType(ScanResult result, int scanHash) {
        // Reports each supported advertiser with the name from its scan record, or the device name
        // when the record has none, and a MAC read from manufacturer data. Results without that
        // MAC are dropped. With CALLBACK_TYPE_ALL_MATCHES the same device comes back on each
        // advertisement, so receivers see repeats.
        BluetoothDevice device = result.getDevice();
        //实例后不为空且扫描的设备不为空且符合蓝牙连接协议
        if (result.getScanRecord() != null && !TextUtils.isEmpty(device.getName()) && isSupportedName(device.getName())) {
            String localName = BluetoothUtils.getShortLocalName(result.getScanRecord());
            if (TextUtils.isEmpty(localName)) {
                localName = device.getName();
            }
            String macAddress = BluetoothUtils.getManufacturerMac(result.getScanRecord());
            if (!TextUtils.isEmpty(localName) && !TextUtils.isEmpty(macAddress)) {
                EventBus.getDefault().post(new DeviceFoundEvent(scanHash, macAddress, localName));
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void handleScanResultByMac(ScanResult result, String targetMac) {
        BluetoothDevice device = result.getDevice();
        //实例后不为空且扫描的设备不为空且符合蓝牙连接协议
        if (result.getScanRecord() != null && !TextUtils.isEmpty(device.getName()) && isSupportedName(device.getName())) {
            boolean bMatch = false;
            // GX devices carry the MAC in their name: "GX-" is removed, the rest is upper-cased
            // and formatted as a MAC, then compared with the upper-cased target. Other names are
            // matched against the manufacturer data.
            if (device.getName().startsWith("GX")) {
                String toMac = BluetoothUtils.formatMacAddress(device.getName().replace("GX-", "").toUpperCase());
                bMatch = TextUtils.equals(toMac, targetMac.toUpperCase());
            } else {
                bMatch = BluetoothUtils.matchesManufacturerMac(result.getScanRecord().getManufacturerSpecificData(), targetMac);
            }
            if (bMatch) {
                //找到了目标MAC地址的设备
                stopScan();
                EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.SUCCESS, device, "", targetMac, true));
            }
        }
    }

    public boolean isMacConnected(String macKey) {
        // True only when the link is up, the command service is found, the device is verified and
        // the MAC key matches. A disconnect clears each of these.
        return gatt != null && commService != null && verified && TextUtils.equals(macKey, mac);
    }

    //启动音效配置
    public void startAudioConfig(String path, int mode, int music) {
        // One upload at a time: the flag is set before the file is read, and resetAudioState
        // clears it on any failure or at the end.
        if (audioConfiguring) {
            EventBus.getDefault().post(new AudioConfigEvent("正在配置音效中，请勿重复点击。", AudioConfigEvent.Status.FAIL));
            return;
        }
        audioConfiguring = true;
        EventBus.getDefault().post(new AudioConfigEvent(AudioConfigEvent.Status.START, 0));
        File file = new File(path);
        // Kept until the upload ends, then sent with TEST_AUDIO.
        audioMode = mode;
        audioData = BluetoothUtils.readFileBytes(file);
        if (audioData == null) {
            failAudio("音效文件读取失败");
            return;
        }
        // A failed write ends the upload at once, so the flag does not keep blocking queries.
        if (!sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.SET_AUDIO) + mode + music + String.format("%08d", audioData.length))) {
            failAudio("音效请求配置失败");
        }
    }

    /**
     * 其他
     */
    @SuppressLint("MissingPermission")
    public void connectDevice(Context context, BluetoothDevice device, String mac, BluetoothType deviceType) {
        // Only one link at a time: any open client is closed first. Closing it stops its
        // callbacks, so no DISCONNECTED cleanup runs for it, and the fields set next simply
        // replace the old values.
        if (gatt != null) {
            gatt.close();
            gatt = null;
            commService = null;
        }
        EventBus.getDefault().post(ConnectEvent.CONNECTING);
        this.mac = mac;
        this.device = device;
        this.deviceType = deviceType;
        // autoConnect false makes one direct connection attempt. The callback reads the fields
        // through BleManager.this, so it acts on the current session's values.
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                // For JL, JC and Z during an upgrade, the reported MTU is ignored and mtuSize is
                // set to 197. The upgrader is then given status 1, which
                // otaStateListener.onConnection treats as connected.
                if (BleManager.this.deviceType == BluetoothType.JL || BleManager.this.deviceType == BluetoothType.JC || BleManager.this.deviceType == BluetoothType.Z) {
                    if (upgrading) {
                        //杰理空中升级
                        mtuSize = 197;
                        //通知OTA已连接
                        if (otaStateListener != null) {
                            otaUpgrader.notifyConnectionState(BleManager.this.device, 1);
                        }
                    }
                } else {
                    //RH
                    if (upgrading) {
                        // For an RH upgrade the negotiated MTU is used, except on the brand and
                        // manufacturers named here, which use 256. An MTU of 247 gives 243-byte
                        // chunks; 256 gives 252.
                        boolean bHonor = TextUtils.equals(Build.BRAND, "HONOR");
                        String manufacturer = Build.MANUFACTURER;
                        boolean bXiaomi = !TextUtils.isEmpty(manufacturer) && (manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("Redmi"));
                        if (!bHonor && !bXiaomi) {
                            mtuSize = mtu;
                        } else {
                            mtuSize = 256;
                        }
                        //发送头部协议
                        sendSha256Head();
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                switch (newState) {
                    case BluetoothGatt.STATE_CONNECTED:
                        //连接成功
                        Log.i("BLE", "连接开启");
                        // Services must be discovered before any characteristic can be used;
                        // onServicesDiscovered continues the setup.
                        BleManager.this.gatt.discoverServices();
                        EventBus.getDefault().post(ConnectEvent.CONNECTED);
                        break;
                    case BluetoothGatt.STATE_DISCONNECTED:
                        //连接断开
                        Log.i("BLE", "连接断开");
                        // Same cleanup as disconnect(), plus a DISCONNECTED event. device is kept
                        // so that reconnect can use it.
                        BleManager.this.gatt.close();
                        BleManager.this.gatt = null;
                        commService = null;
                        verified = false;
                        BleManager.this.mac = null;
                        BleManager.this.deviceType = null;
                        BleManager.this.deviceStatus = null;
                        verifyCallback = null;
                        deviceMacAddress = null;
                        resetAudioState();
                        failUpgradeOnLostLink();
                        EventBus.getDefault().post(ConnectEvent.DISCONNECTED);
                        break;
                    default:
                        break;
                }
                // The listener hears every state change, with the raw status, after the fields
                // have been updated.
                if (gattListener != null) {
                    gattListener.onConnectionState(BleManager.this.device, status);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // When a Z device is discovered while upgrading is set, its OTA service
                    // notifications are turned on and the command service is skipped, so no
                    // GATT_SUCCESS is posted. Without an OTA service, the normal setup below runs.
                    if (upgrading && BleManager.this.deviceType == BluetoothType.Z) {
                        //先获取OTA服务Service
                        otaService = gatt.getService(UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb"));
                        if (otaService != null) {
                            BluetoothGattCharacteristic c = otaService.getCharacteristic(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"));
                            gatt.setCharacteristicNotification(c, true);
                            BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (d != null) {
                                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                //写入描述符
                                gatt.writeDescriptor(d);
                            }
                            return;
                        }
                    }
                    //普通服务
                    commService = gatt.getService(UUID.fromString(getCommServiceUuid(BleManager.this.deviceType)));
                    if (commService != null) {
                        // Notifications are turned on locally for every type. Only JL, JC and Z
                        // also write the Client Characteristic Configuration Descriptor (2902),
                        // and its confirmation triggers the MTU request.
                        BluetoothGattCharacteristic c = commService.getCharacteristic(UUID.fromString(getNotifyUuid(BleManager.this.deviceType)));
                        gatt.setCharacteristicNotification(c, true);
                        if (BleManager.this.deviceType == BluetoothType.JL || BleManager.this.deviceType == BluetoothType.JC || BleManager.this.deviceType == BluetoothType.Z) {
                            //配置描述符
                            BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (d != null) {
                                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                //写入描述符
                                gatt.writeDescriptor(d);
                            }
                        }
                        EventBus.getDefault().post(ConnectEvent.GATT_SUCCESS);
                    }
                    // JL and JC devices that lack the command service are checked for the OTA
                    // service instead. If an upgrade is running, its notifications are turned on;
                    // otherwise only a log line is written.
                    if (commService == null && (BleManager.this.deviceType == BluetoothType.JL || BleManager.this.deviceType == BluetoothType.JC)) {
                        otaService = gatt.getService(UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb"));
                        if (otaService != null) {
                            if (upgrading) {
                                BluetoothGattCharacteristic c = otaService.getCharacteristic(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"));
                                gatt.setCharacteristicNotification(c, true);
                                BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                if (d != null) {
                                    d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    //写入描述符
                                    gatt.writeDescriptor(d);
                                }
                            } else {
                                Log.i("BLE", "未完成升级，开机重启后");
                            }
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // Reads on 7001 return the device's acknowledgement bitmap after each chunk; any
                // other read is ignored.
                if (characteristic != null && TextUtils.equals("00007001-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString()) && status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] data = characteristic.getValue();
                    //从0开始
                    int byteIndex = chunkIndex / 8;
                    // Reads the acknowledgement bitmap returned on 00007001: bit chunkIndex % 8
                    // (from the lowest) of byte chunkIndex/8 is set once this chunk arrived.
                    // Advances only when the device reports this chunk as received; otherwise
                    // sendUpgradeData resends the same chunkIndex. A full 0xff byte on every
                    // eighth chunk is accepted as well.
                    if (((chunkIndex + 1) % 8 == 0 && data[byteIndex] == (byte) 0xff) || ((data[byteIndex] >> (chunkIndex % 8)) & 1) == 1) {
                        // For chunkIndex 10 this checks bit 2 of byte 1. chunkIndex 7 also passes
                        // when byte 0 is 0xff. Without the bit, chunkIndex stays the same and the
                        // same chunk is sent again.
                        chunkIndex++;
                    }
                    //继续发送
                    sendUpgradeData();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                //写入特征值回调,接收到写入处理完成后的状态响应
                if (characteristic != null && TextUtils.equals("00007000-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())) {
                    // Confirmed writes on 7000 drive the RH handshake by their first bytes: 01 00
                    // leads to the tail, 01 01 to the header, and 04 to the chunk loop. The header
                    // (02) and end (05) writes wait for a notification instead.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (characteristic.getValue()[0] == 1) {
                            //收到头部回复，分别发送头部和尾部
                            if (characteristic.getValue()[1] == 0) {
                                //头部收到回调，发第二个头部
                                sendSha256Tail();
                            } else if (characteristic.getValue()[1] == 1) {
                                //尾部收到回调，发送升级头
                                sendUpgradeHeader();
                            }
                        } else if (characteristic.getValue()[0] == 4) {
                            if (characteristic.getValue()[1] == 0) {
                                //发送数据块
                                blockIndex = 0;
                                // Computed when block 0 is confirmed. A 10000-byte image gives
                                // maxBlockIndex 2, while 8192 bytes give 1, since an exact
                                // multiple needs no partial block. chunkCount is the last chunk
                                // index: 4096 bytes at 243 per chunk give 16.
                                maxBlockIndex = (firmware.length % 4096 == 0) ? (firmware.length / 4096 - 1) : (firmware.length / 4096);
                                chunkIndex = 0;
                                int length = Math.min(firmware.length, 4096);
                                chunkCount = length % (mtuSize - 4) == 0 ? (length / (mtuSize - 4) - 1) : (length / (mtuSize - 4));
                            } else {
                                //收到块开始回复之后，开始发送数据包
                                chunkIndex = 0;
                                // For later blocks, the bytes left, capped at 4096, set
                                // chunkCount, and chunkIndex starts again at 0.
                                int length = Math.min(firmware.length - blockIndex * 4096, 4096);
                                chunkCount = length % (mtuSize - 4) == 0 ? (length / (mtuSize - 4) - 1) : (length / (mtuSize - 4));
                            }
                            sendUpgradeData();
                        }
                    } else {
                        // A failed write on 7000 ends the upgrade unless it was the finish command
                        // (opcode 7).
                        if (characteristic.getValue()[0] != 7) {
                            //写入失败
                            Log.i("BLE", "写入失败：" + status);
                            //升级失败
                            EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.FAILED, null, "升级失败"));
                            resetUpgradeService();
                        }
                    }
                } else if (characteristic != null && TextUtils.equals("00007001-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())) {
                    //完成一次写入，接着发送读取数据工作
                    BluetoothGattCharacteristic c = upgradeService.getCharacteristic(UUID.fromString("00007001-0000-1000-8000-00805f9b34fb"));
                    if (c != null) {
                        gatt.readCharacteristic(c);
                    }
                } else if (characteristic != null && TextUtils.equals("0000ae01-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())) {
                    // Lets the caller of writeOtaPacket send the next OTA packet only after this
                    // one has been written.
                    if (completeCallback != null) {
                        completeCallback.onComplete();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                //接收特征值回调
                byte[] value = characteristic.getValue();
                // Non-GX replies are text. The prefix chooses the parser, and replies that match
                // none of the known prefixes are forwarded as a ReceiveEvent.
                if (TextUtils.equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e", characteristic.getUuid().toString())) {
                    String str = new String(value, StandardCharsets.UTF_8);
                    if (str.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.STATUS))) {
                        //状态码
                        deviceStatus = BluetoothUtils.parseStatus(deviceStatus, str);
                        // The first STATUS reply after verifyDevice completes the verify callback
                        // once; later replies only update the status.
                        if (!verified && verifyCallback != null) {
                            verifyCallback.onVerifySuccess();
                            verifyCallback = null;
                        }
                        EventBus.getDefault().post(new StatusEvent(StatusEvent.StatusType.TYPE_8, deviceStatus, str));
                    } else if (str.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.ZK_STATUS))) {
                        //电量
                        deviceStatus = BluetoothUtils.parsePowerStatus(deviceStatus, str);
                        EventBus.getDefault().post(new StatusEvent(StatusEvent.StatusType.TYPE_B, deviceStatus, str));
                    } else if (str.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.GET_VOICE))) {
                        //软件音量
                        deviceStatus = BluetoothUtils.parseSoundSettings(deviceStatus, str);
                        EventBus.getDefault().post(new StatusEvent(StatusEvent.StatusType.TYPE_Y, deviceStatus, str));
                    } else if (str.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.VERIFY))) {
                        if (BluetoothUtils.isFlagYes(str)) {
                            verified = true;
                            EventBus.getDefault().post(ConnectEvent.VERIFY_SUCCESS);
                        } else {
                            EventBus.getDefault().post(ConnectEvent.VERIFY_FAILED);
                        }
                    } else if (str.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.TEST_AUDIO))) {
                        // The test counts as passed only when everything after the reply's first
                        // two characters is exactly "Y".
                        if (TextUtils.equals(str.substring(2), "Y")) {
                            Log.i("BLE", "音效测试成功");
                            EventBus.getDefault().post(TestAudioEvent.SUCCESS);
                        } else {
                            Log.i("BLE", "音效测试失败：" + str.substring(2));
                            EventBus.getDefault().post(TestAudioEvent.FAIL);
                        }
                    } else if (str.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.SET_AUDIO))) {
                        if (BluetoothUtils.isFlagYes(str)) {
                            //启动音效传输
                            EventBus.getDefault().post(new AudioConfigEvent(AudioConfigEvent.Status.SENDING, 5));
                            // The device accepted the request, so packets start; SENDING 5 is
                            // posted before the first packet.
                            startAudioTransfer();
                        } else {
                            Log.i("BLE", "音效请求配置失败：" + str.substring(1));
                            EventBus.getDefault().post(new AudioConfigEvent("音效请求配置失败", AudioConfigEvent.Status.FAIL));
                            //复位
                            resetAudioState();
                        }
                    } else if (str.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.SEND_AUDIO))) {
                        if (BluetoothUtils.isFlagYes(str)) {
                            //数据发送成功
                            try {
                                // Progress stays below 95 while bytes remain and is 100 once all
                                // are sent. For a 200-byte file, the acknowledgement of packet 1
                                // arrives with audioPacketIndex 2: 86 * 95 / 200 = 40.85, cast to
                                // 40. After packet 3, 258 bytes reach past 200, so 100 is posted.
                                int ratio = (audioData.length <= (audioPacketIndex - 1) * audioPacketSize) ? 100 : (int) ((audioPacketIndex - 1) * audioPacketSize * 95.0f / audioData.length);
                                EventBus.getDefault().post(new AudioConfigEvent(AudioConfigEvent.Status.SENDING, ratio));
                            } catch (Exception ignore) {

                            }
                            sendAudioPacket();
                        } else {
                            Log.i("BLE", "音效发送失败：" + str.substring(1));
                            EventBus.getDefault().post(new AudioConfigEvent("音效发送失败", AudioConfigEvent.Status.FAIL));
                            //复位
                            resetAudioState();
                        }
                    } else {
                        if (str.startsWith(CommandFactory.getInstance().getCommand(BlueToothCommand.CONNECT_MAC))) {
                            // The MAC reply is stored and still forwarded like any other line.
                            deviceMacAddress = BluetoothUtils.getSecondField(str);
                        }
                        EventBus.getDefault().post(new ReceiveEvent(str));
                    }
                } else if (TextUtils.equals("0000ae42-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())) {
                    // GX replies are binary: byte 0 is 0xFB (-5 as a signed byte), byte 1 is the
                    // kind and byte 2 the value. Frames shorter than three bytes are dropped.
                    if (value.length < 3) {
                        //数据异常
                        return;
                    }
                    if (value[0] == -5 && value[1] == 0x11) {
                        //绑定状态
                        if (deviceStatus == null) {
                            deviceStatus = new BluetoothStatusEntity();
                        }
                        deviceStatus.setBind(value[2] == 1);
                        // Kind 11 sets the bind flag. While unverified, the callback hears success
                        // on every such reply, but it is dropped only once the device reports
                        // bound, so after an unbound reply a later one reaches it again.
                        if (!verified && verifyCallback != null) {
                            verifyCallback.onVerifySuccess();
                            if (deviceStatus.isBind()) {
                                verifyCallback = null;
                            }
                        }
                    } else if (value[0] == -5 && value[1] == 0x08) {
                        // Kind 08: value 1 fails the pending verify callback, value 2 posts
                        // VERIFY_FAILED.
                        if (value[2] == 1) {
                            if (!verified && verifyCallback != null) {
                                verifyCallback.onVerifyFailed();
                                verifyCallback = null;
                            }
                        } else if (value[2] == 2) {
                            EventBus.getDefault().post(ConnectEvent.VERIFY_FAILED);
                        }
                    } else if (value[0] == -5 && value[1] == 0x07) {
                        if (value[2] == 1) {
                            //认证成功
                            Log.i("BLE", "认证成功");
                            verified = true;
                            EventBus.getDefault().post(ConnectEvent.VERIFY_SUCCESS);
                        } else if (value[2] == 0) {
                            //认证失败
                            Log.i("BLE", "认证失败");
                            EventBus.getDefault().post(ConnectEvent.VERIFY_FAILED);
                        }
                    } else if (value[0] == -5 && value[1] == 0x05) {
                        if (deviceStatus == null) {
                            deviceStatus = new BluetoothStatusEntity();
                        }
                        // Kind 05 packs two flags: bit 0 is lock, bit 1 is acc. A value of 3 sets
                        // both; 2 sets only acc.
                        deviceStatus.setLock((value[2] & 0x01) != 0);
                        deviceStatus.setAcc((value[2] & 0x02) != 0);
                        EventBus.getDefault().post(new StatusEvent(StatusEvent.StatusType.TYPE_8, deviceStatus, ""));
                    } else if (value[0] == -5) {
                        // Any other 0xFB frame is forwarded as the hex of bytes 1 and 2.
                        EventBus.getDefault().post(new ReceiveEvent(BluetoothUtils.toHexByteString(value[1]) + BluetoothUtils.toHexByteString(value[2])));
                    }
                }
                // A separate if, not an else: RH upgrade replies on 7000 are checked whatever
                // matched above.
                if (TextUtils.equals("00007000-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())) {
                    //空中升级
                    if (value.length >= 2) {
                        byte upcode = value[0];
                        switch (upcode) {
                            case 3:
                                BluetoothUtils.logBytes(value);
                                // Opcode 3 answers the upgrade header: 0 starts block 0 at 10
                                // percent, and anything else fails and resets.
                                if (value[1] == 0) {
                                    //第一次收到请求头回复，开始发送请求块
                                    blockIndex = 0;
                                    sendUpgradeBlock();
                                    //发送进度
                                    EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.UPGRADING, 10, null));
                                    return;
                                }
                                //升级失败
                                EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.FAILED, null, "升级失败"));
                                resetUpgradeService();
                                break;
                            case 6:
                                BluetoothUtils.logBytes(value);
                                // Opcode 6 carries the check result after sendUpgradeEnd. 0 posts
                                // VERIFY_PASS and leaves the state in place for sendUpgradeFinish;
                                // anything else fails and resets.
                                if (value[1] == 0) {
                                    //校验通过
                                    EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.VERIFY_PASS, null, null));
                                    return;
                                }
                                //验证失败
                                EventBus.getDefault().post(new UpgradeEvent(BluetoothType.RH, UpgradeEvent.Status.FAILED, null, "验证失败"));
                                resetUpgradeService();
                                break;
                            default:
                                break;
                        }
                    }
                } else if (TextUtils.equals("0000ae02-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())) {
                    // Replies on ae02 go to gattListener together with the OTA service UUID;
                    // without a listener they are dropped.
                    if (gattListener != null) {
                        gattListener.onDataReceived(BleManager.this.device, otaService.getUuid(), characteristic.getUuid(), value);
                        Log.i("BLE", "OTA升级回应");
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // Every confirmed write of this descriptor, on a normal JL, JC or Z link as well
                // as an OTA one, requests MTU 200. onMtuChanged then decides from upgrading what
                // follows.
                if (status == BluetoothGatt.GATT_SUCCESS && TextUtils.equals(descriptor.getUuid().toString(), "00002902-0000-1000-8000-00805f9b34fb")) {
                    BleManager.this.gatt.requestMtu(200);
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    public boolean enableOtaNotify() {
        // Reuses otaService if it is set, otherwise looks up ae00. Returns true only once the
        // descriptor write has been issued; its confirmation drives the MTU request and
        // onMtuChanged.
        if (gatt == null) {
            return false;
        }
        if (otaService == null) {
            otaService = gatt.getService(UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb"));
        }
        if (otaService != null) {
            BluetoothGattCharacteristic c = otaService.getCharacteristic(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"));
            gatt.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                //写入描述符
                gatt.writeDescriptor(d);
                return true;
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public void verifyDevice(String macKey, String deviceKey) {
        // When BluetoothUtils.isThrottled(200) is true, the call is dropped without an event.
        if (BluetoothUtils.isThrottled(200)) {
            return;
        }
        EventBus.getDefault().post(ConnectEvent.VERIFY);
        // GX sends the bytes FA 11. The others send STATUS with the local time as HHmmss, and JL,
        // JC and Z send it a second time after 500 ms.
        if (deviceType == BluetoothType.GX) {
            sendBytes(new byte[]{(byte) 0xFA, 0x11});
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
            sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.STATUS) + "," + formatter.format(new Date()));
            if (deviceType == BluetoothType.JL || deviceType == BluetoothType.JC || deviceType == BluetoothType.Z) {
                // new Handler() binds to the calling thread's Looper, so verifyDevice must run on
                // a thread that has one, such as the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //延时再发送一次
                        sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.STATUS) + "," + formatter.format(new Date()));
                    }
                }, 500);
            }
        }
        // The nonce is 8 characters for GX and 12 for the others. The VerifyTask becomes the
        // pending callback that the replies in onCharacteristicChanged complete.
        String randomNonce = BluetoothUtils.randomString(deviceType == BluetoothType.GX ? 8 : 12);
        verifyCallback = new VerifyTask(this, deviceKey, macKey, randomNonce);
    }

    /**
     * Cuts data into mtuSize pieces for the transfer session, with the last piece holding the
     * rest. With 450 bytes and mtuSize 197 this gives two 197-byte pieces, then 450 % 197 = 56
     * bytes from offset 394. Empty data writes nothing. mtuSize must be positive, since at 0 the
     * division throws ArithmeticException.
     */
    public void sendInChunks(byte[] data) {
        int remain = data.length;
        int chunks = remain / mtuSize;
        for (int i = 0; i < chunks; i++) {
            //一包一包发送
            byte[] buf = new byte[mtuSize];
            System.arraycopy(data, i * mtuSize, buf, 0, buf.length);
            writeChunk(buf);
        }
        if (remain % mtuSize != 0) {
            byte[] buf = new byte[remain % mtuSize];
            System.arraycopy(data, data.length - (remain % mtuSize), buf, 0, buf.length);
            writeChunk(buf);
        }
    }
}
