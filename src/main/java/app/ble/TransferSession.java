package app.ble;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * Serial write queue for the OTA characteristic: one packet at a time goes to
 * BleManager.writeOtaPacket, and the next follows when the write is reported complete.
 */
public class TransferSession {

    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean writing;
    private boolean released;

    private final BleManager.CompleteCallback callback = new BleManager.CompleteCallback() {
        @Override
        public void onComplete() {
            // Posted, so a write that completes at once does not nest the next one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeNext();
                }
            });
        }
    };

    public synchronized void write(byte[] packet) {
        if (released) {
            return;
        }
        queue.add(packet);
        if (!writing) {
            writeNext();
        }
    }

    private synchronized void writeNext() {
        byte[] packet = released ? null : queue.poll();
        if (packet == null) {
            writing = false;
            return;
        }
        writing = true;
        BleManager.getInstance().writeOtaPacket(packet, callback);
    }

    /**
     * Drops the packets not yet written; the session takes no more.
     */
    public synchronized void release() {
        released = true;
        writing = false;
        queue.clear();
    }
}
