// Stand-in for the JieLi OTA library's upgrade manager (the vendor AAR is not served); it speaks a plain protocol of its own.
package ota;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

import app.bluetooth.util.BluetoothUtils;
import ota.config.OtaConfig;
import protocol.BaseError;

/**
 * Runs one firmware upgrade over a transport the app supplies: {@link #sendData} writes a packet
 * to the device, {@link #onReceiveData} hands in what the device answered, and
 * {@link #notifyConnectionState} reports the link.
 * <p>
 * Packets (numbers little-endian): START 0x01 length(4) crc32(4); DATA 0x02 offset(4) bytes, each
 * sized to fit the configured MTU; END 0x03. The device answers each with (command | 0x80) and a
 * status byte, 0 meaning accepted; the next packet goes out after that answer. A refusal, no
 * answer within the timeout, or the link going down ends the upgrade with onError.
 */
public abstract class OtaManager {

    public static final int ERROR_FILE = 1;
    public static final int ERROR_DEVICE = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_LINK = 4;
    public static final int ERROR_SEND = 5;
    public static final int ERROR_BUSY = 6;

    private static final int CMD_START = 0x01;
    private static final int CMD_DATA = 0x02;
    private static final int CMD_END = 0x03;
    /**
     * ATT header (3) plus the DATA header (5).
     */
    private static final int PACKET_OVERHEAD = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OtaConfig option = OtaConfig.create();
    private OtaStateListener stateListener;
    private OtaProgressListener progressListener;
    private volatile boolean upgrading;
    private byte[] firmware;
    private int sent;
    private int pendingCmd;
    private int pendingLength;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(ERROR_TIMEOUT, "设备无响应");
        }
    };

    protected OtaManager(Context context) {
    }

    /**
     * Writes one packet to the device; false if it could not be sent.
     */
    protected abstract boolean sendData(byte[] data);

    public void configure(OtaConfig config) {
        option = config != null ? config : OtaConfig.create();
    }

    public OtaConfig getOption() {
        return option;
    }

    public void registerCallback(OtaStateListener listener) {
        stateListener = listener;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    /**
     * Status 1: the upgrade link is ready; anything else: it went down, which ends a running
     * upgrade.
     */
    public void notifyConnectionState(final BluetoothDevice device, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status != 1 && upgrading) {
                    fail(ERROR_LINK, "连接断开");
                }
                if (stateListener != null) {
                    stateListener.onConnection(device, status);
                }
            }
        });
    }

    /**
     * Starts sending the file set with getOption().setFirmwarePath.
     */
    public void startOta(final OtaProgressListener listener) {
        if (upgrading) {
            listener.onError(new BaseError(ERROR_BUSY, "正在升级中"));
            return;
        }
        upgrading = true;
        progressListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String path = option.getFirmwarePath();
                firmware = path == null ? null : BluetoothUtils.readFileBytes(new File(path));
                if (firmware == null || firmware.length == 0) {
                    fail(ERROR_FILE, "升级文件读取失败");
                    return;
                }
                CRC32 crc = new CRC32();
                crc.update(firmware);
                listener.onProgress(0, 100f);
                sent = 0;
                ByteBuffer buffer = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
                buffer.put((byte) CMD_START);
                buffer.putInt(firmware.length);
                buffer.putInt((int) crc.getValue());
                send(CMD_START, buffer.array(), 0);
            }
        });
    }

    /**
     * An answer from the device.
     */
    public void onReceiveData(final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleReply(data);
            }
        });
    }

    private void handleReply(byte[] data) {
        if (!upgrading || data == null || data.length < 2 || (data[0] & 0xFF) != (pendingCmd | 0x80)) {
            return;
        }
        handler.removeCallbacks(timeout);
        if (data[1] != 0) {
            fail(ERROR_DEVICE, "设备拒绝升级：" + (data[1] & 0xFF));
            return;
        }
        switch (pendingCmd) {
            case CMD_DATA:
                sent += pendingLength;
                progressListener.onProgress(1, sent * 100f / firmware.length);
                sendNext();
                break;
            case CMD_START:
                sendNext();
                break;
            case CMD_END:
                OtaProgressListener listener = progressListener;
                finish();
                listener.onStop();
                break;
            default:
                break;
        }
    }

    private void sendNext() {
        if (sent >= firmware.length) {
            send(CMD_END, new byte[]{(byte) CMD_END}, 0);
            return;
        }
        int size = Math.min(Math.max(option.getMtu() - PACKET_OVERHEAD, 1), firmware.length - sent);
        ByteBuffer buffer = ByteBuffer.allocate(5 + size).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) CMD_DATA);
        buffer.putInt(sent);
        buffer.put(firmware, sent, size);
        send(CMD_DATA, buffer.array(), size);
    }

    private void send(int cmd, byte[] packet, int length) {
        pendingCmd = cmd;
        pendingLength = length;
        handler.postDelayed(timeout, option.getTimeoutMs());
        if (!sendData(packet)) {
            fail(ERROR_SEND, "数据发送失败");
        }
    }

    private void fail(int code, String message) {
        OtaProgressListener listener = progressListener;
        finish();
        if (listener != null) {
            listener.onError(new BaseError(code, message));
        }
    }

    private void finish() {
        handler.removeCallbacks(timeout);
        upgrading = false;
        progressListener = null;
        firmware = null;
    }
}
