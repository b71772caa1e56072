package command;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zy.elecyc.AppContext;
import com.zy.elecyc.common.bluetooth.entity.BlueToothCommand;
import com.zy.elecyc.common.bluetooth.entity.BluetoothType;
import com.zy.elecyc.common.bluetooth.event.BondEvent;
import com.zy.elecyc.common.bluetooth.event.ConnectEvent;
import com.zy.elecyc.common.bluetooth.event.InitEvent;
import com.zy.elecyc.common.bluetooth.event.MonitorEvent;
import com.zy.elecyc.common.bluetooth.event.OnOfflineEvent;
import com.zy.elecyc.common.bluetooth.event.RequestPermissionEvent;
import com.zy.elecyc.common.bluetooth.event.ScanEvent;
import com.zy.elecyc.common.bluetooth.event.SetBtPwdEvent;
import com.zy.elecyc.common.rxbus.util.EventThread;
import com.zy.elecyc.module.home.entity.DeviceStatusEntity;
import com.zy.elecyc.module.user.entity.DeviceEntity;

import java.net.URLEncoder;

import annotation.Subscribe;
import app.ble.BleManager;
import app.device.DeviceApi;
import app.util.ActivityStack;
import bus.EventBus;
import io.reactivex.observers.DisposableObserver;
import schedulers.RxSchedulers;

/**
 * The session with the selected vehicle: its id, Bluetooth type, MAC and password, the command
 * codes for that type, and the driver of its Bluetooth link.
 * <p>
 * Once setDevice has picked a vehicle the link is built on the events BleManager posts:
 * Bluetooth switched on (permission, init; InitEvent), the vehicle found by its MAC
 * (scanByMac; ScanEvent, given up after SCAN_TIMEOUT_MS), bonded when it was found by a scan
 * rather than among the bonded devices (bondDevice; BondEvent; not GX, which binds in its own
 * protocol), connected (connectDevice; ConnectEvent.GATT_SUCCESS) and verified with the password
 * (verifyDevice; VERIFY_SUCCESS or VERIFY_FAILED). A verified link is "online", posted as
 * OnOfflineEvent TY_BT. A link that drops is looked for again (at most MAX_ATTEMPTS tries in a
 * row, then the vehicle is reported not found), so is one whose Bluetooth comes back on, and
 * restart() runs the whole sequence again.
 */
public class CommandFactory {

    /**
     * The request code of BleManager.init, used for the home page's link.
     */
    public static final int INIT_REQUEST_CODE = 12321;
    /**
     * After 20 s without the vehicle the search stops and FAILED is posted.
     */
    private static final long SCAN_TIMEOUT_MS = 20000;
    private static final long RECONNECT_DELAY_MS = 1000;
    /**
     * A vehicle restarting after an upgrade is looked for again after this pause.
     */
    private static final long RESET_DELAY_MS = 3000;
    /**
     * The settings query waits for the home page's version query after verification.
     */
    private static final long SETTINGS_DELAY_MS = 600;
    /**
     * Counts reconnects of a link still being built; restart, setDevice of the same vehicle and
     * VERIFY_SUCCESS reset it.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * The single instance registers on the bus in its constructor and stays registered.
     */
    private static CommandFactory instance;

    /**
     * The runnables run on the main thread like the MAIN subscribers, so linking, bonding,
     * initPending and attempts are only touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile: these are read through the getters from other threads.
     */
    private volatile String deviceId;
    private volatile BluetoothType bluetoothType;
    private volatile String mac;
    private volatile String password;
    private volatile boolean verified;
    /**
     * A search, bond, connection or verification for the current vehicle is under way.
     */
    private boolean linking;
    private boolean bonding;
    private boolean initPending;
    private int attempts;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            linking = false;
            BleManager.getInstance().stopScan();
            // linking is already false, so onScanEvent ignores this event itself; the page gets
            // the same FAILED as when reconnects are given up.
            EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.FAILED, null, "未找到车辆", mac, true));
        }
    };

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private final Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            restart();
        }
    };

    private final Runnable statusRequest = new Runnable() {
        @Override
        public void run() {
            BleManager.getInstance().sendCommand(getCommand(BlueToothCommand.STATUS));
        }
    };

    private final Runnable settingsRequest = new Runnable() {
        @Override
        public void run() {
            BleManager.getInstance().sendCommand(getCommand(BlueToothCommand.ZK_STATUS));
        }
    };

    private CommandFactory() {
        EventBus.getDefault().register(this);
    }

    public static synchronized CommandFactory getInstance() {
        if (instance == null) {
            instance = new CommandFactory();
        }
        return instance;
    }

    /**
     * The code of the command for the current vehicle: Z has its own codes, every other type the
     * common ones.
     */
    public String getCommand(BlueToothCommand command) {
        // No type chosen yet (null) gives the common codes.
        return bluetoothType == BluetoothType.Z ? command.z : command.common;
    }

    /**
     * Selects the vehicle. Another vehicle drops the current link and starts a new one; the same
     * vehicle again (the list is reloaded on every resume) keeps it, and is only looked for again
     * when there is no link and Bluetooth is already on.
     */
    public void setDevice(DeviceEntity device) {
        if (device == null) {
            return;
        }
        BluetoothType type = typeOf(device.getDeviceType());
        // Same vehicle means id, MAC and type all equal; the password is taken either way.
        boolean same = TextUtils.equals(deviceId, device.getDid()) && TextUtils.equals(mac, device.getMac()) && type == bluetoothType;
        deviceId = device.getDid();
        password = device.getBluetoothPwd();
        if (same) {
            if (!verified && !linking && BleManager.getInstance().isBluetoothReady()) {
                attempts = 0;
                connect();
            }
            return;
        }
        mac = device.getMac();
        bluetoothType = type;
        restart();
    }

    /**
     * Device types 2 and 3 carry JieLi (JL) modules, 5 GX, 6 JC, 7 Z; the others RH.
     */
    private static BluetoothType typeOf(Integer deviceType) {
        // A missing type counts as RH.
        if (deviceType == null) {
            return BluetoothType.RH;
        }
        switch (deviceType) {
            case 2:
            case 3:
                return BluetoothType.JL;
            case 5:
                return BluetoothType.GX;
            case 6:
                return BluetoothType.JC;
            case 7:
                return BluetoothType.Z;
            default:
                return BluetoothType.RH;
        }
    }

    /**
     * Drops the link and builds it again from the start.
     */
    public void restart() {
        stopLink();
        attempts = 0;
        connect();
    }

    /**
     * After an upgrade the vehicle restarts with its normal services: the link is dropped and
     * built again once the vehicle is back.
     */
    public void resetDevice() {
        stopLink();
        attempts = 0;
        // stopLink cancels this pending restart, so a later setDevice or restart replaces it.
        handler.postDelayed(restartTask, RESET_DELAY_MS);
    }

    /**
     * Starts the settings page's session afresh: the control unit's settings are read again and
     * the reply (StatusEvent TYPE_B) is what the page is given.
     */
    public void requestSettings() {
        // Removing first drops a pending delayed query, such as the one after verification, so
        // only this one is sent.
        handler.removeCallbacks(settingsRequest);
        handler.post(settingsRequest);
    }

    /**
     * The 5-second poll: asks the vehicle for its status over a verified link (the reply comes
     * as StatusEvent TYPE_8) and the server for the vehicle's status, which is posted on the bus
     * as the DeviceStatusEntity together with the 4G online state. True when the Bluetooth query
     * was sent.
     */
    public boolean requestStatus() {
        // The id is captured so a reply for a vehicle deselected in the meantime is not posted.
        final String did = deviceId;
        if (!TextUtils.isEmpty(did)) {
            new DeviceApi().getDeviceStatus(did)
                    .observeOn(RxSchedulers.mainThread())
                    .subscribe(new DisposableObserver<DeviceStatusEntity>() {
                        @Override
                        public void onNext(DeviceStatusEntity entity) {
                            if (TextUtils.equals(did, deviceId) && entity != null) {
                                EventBus.getDefault().post(entity);
                                // Online only when the server gives exactly 1; null or any other
                                // value is offline.
                                EventBus.getDefault().post(new OnOfflineEvent(OnOfflineEvent.Type.TY_4G, Integer.valueOf(1).equals(entity.getOnline())));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (TextUtils.equals(did, deviceId)) {
                                EventBus.getDefault().post(new OnOfflineEvent(OnOfflineEvent.Type.TY_4G, false));
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
        // GX reports its status by itself.
        if (!isOnline() || bluetoothType == BluetoothType.GX) {
            // The server query above runs whatever the Bluetooth state.
            return false;
        }
        handler.post(statusRequest);
        return true;
    }

    public void setVerified(boolean verified) {
        // Only changes are posted, so repeated calls with false send one TY_BT offline.
        if (this.verified == verified) {
            return;
        }
        this.verified = verified;
        EventBus.getDefault().post(new OnOfflineEvent(OnOfflineEvent.Type.TY_BT, verified));
    }

    /**
     * Online means a verified Bluetooth link to this vehicle that is still open.
     */
    public boolean isOnline() {
        // verified alone is not enough: the link to this MAC must still be connected.
        return verified && BleManager.getInstance().isMacConnected(mac);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public BluetoothType getBluetoothType() {
        return bluetoothType;
    }

    public String getMac() {
        return mac;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The token made safe to carry in a request URL (URL encoding, UTF-8); "" for none.
     */
    public String encodeToken(String token) {
        // null gives "".
        if (token == null) {
            return "";
        }
        try {
            return URLEncoder.encode(token, "UTF-8");
        } catch (Exception e) {
            // UTF-8 is always supported, so the raw token is returned only on an unexpected
            // failure.
            return token;
        }
    }

    private void stopLink() {
        // Pending timers are cancelled so none of them acts on the next link.
        handler.removeCallbacks(scanTimeout);
        handler.removeCallbacks(reconnect);
        handler.removeCallbacks(restartTask);
        handler.removeCallbacks(settingsRequest);
        linking = false;
        bonding = false;
        // Cleared so the next connect may call init again.
        initPending = false;
        BleManager.getInstance().stopScan();
        // A drop with linking and verified both false does nothing in onConnectEvent.
        BleManager.getInstance().disconnect();
        setVerified(false);
    }

    /**
     * Next step towards a link: Bluetooth on first, then the search.
     */
    private void connect() {
        // Only one search at a time: a reconnect still waiting is dropped.
        handler.removeCallbacks(reconnect);
        BleManager ble = BleManager.getInstance();
        if (TextUtils.isEmpty(mac)) {
            // BleManager reports the missing MAC as a failed search.
            ble.scanByMac(mac);
            return;
        }
        // A link to this MAC that is already open counts as verified without checking the password
        // again.
        if (ble.isMacConnected(mac)) {
            linking = false;
            setVerified(true);
            return;
        }
        if (!ble.isBluetoothReady()) {
            // InitEvent SUCCESS (or the granted permission) brings the sequence back here.
            Activity activity = ActivityStack.getInstance().getTopActivity();
            // One init at a time; without a top activity nothing starts until a later setDevice,
            // restart or Bluetooth OPEN.
            if (initPending || activity == null) {
                return;
            }
            if (ble.checkLocationPermission(activity)) {
                initPending = true;
                ble.init(activity);
            }
            return;
        }
        linking = true;
        // Set before the search: a bonded vehicle is reported found at once.
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
        ble.scanByMac(mac);
    }

    private static boolean adapterOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Needs the adapter present and on and BleManager ready.
        return adapter != null && adapter.isEnabled() && BleManager.getInstance().isBluetoothReady();
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onInitEvent(InitEvent event) {
        // Only the home page's init; INIT is the state before the outcome and changes nothing.
        if (event.getRequestCode() != INIT_REQUEST_CODE || event.getStatus() == InitEvent.Status.INIT) {
            return;
        }
        initPending = false;
        // A failed init leaves the link down until another trigger.
        if (event.getStatus() == InitEvent.Status.SUCCESS && !verified && !linking) {
            connect();
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onRequestPermissionEvent(RequestPermissionEvent event) {
        if (event == RequestPermissionEvent.SUCCESS && !verified && !linking) {
            connect();
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onMonitorEvent(MonitorEvent event) {
        // Bluetooth back on: the vehicle is looked for again.
        if (event == MonitorEvent.OPEN && !TextUtils.isEmpty(mac) && !verified && !linking) {
            restart();
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onScanEvent(ScanEvent event) {
        // Skips search progress, events while no link is being built (among them this class's own
        // timeout event) and other MACs.
        if (event.getScanStatus() == ScanEvent.ScanStatus.SCANNING || !linking || !TextUtils.equals(event.getMac(), mac)) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        if (event.getScanStatus() == ScanEvent.ScanStatus.FAILED) {
            linking = false;
            return;
        }
        BluetoothDevice device = event.getDevice();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        // Without a top activity the bond is skipped and the connection made directly.
        if (event.isFromScan() && bluetoothType != BluetoothType.GX && activity != null) {
            bonding = true;
            BleManager.getInstance().bondDevice(activity, device, mac);
            return;
        }
        BleManager.getInstance().connectDevice(AppContext.getContext(), device, mac, bluetoothType);
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onBondEvent(BondEvent event) {
        // Only a bond started here counts; statuses other than SUCCESS and FAILED are waited
        // through.
        if (!bonding || !TextUtils.equals(event.getMac(), mac)) {
            return;
        }
        if (event.getBondStatus() == BondEvent.BondStatus.SUCCESS) {
            bonding = false;
            BleManager.getInstance().connectDevice(AppContext.getContext(), event.getDevice(), mac, bluetoothType);
        } else if (event.getBondStatus() == BondEvent.BondStatus.FAILED) {
            bonding = false;
            linking = false;
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onConnectEvent(ConnectEvent event) {
        switch (event) {
            case GATT_SUCCESS:
                // A GATT connection not started by this sequence is left unverified.
                if (linking && !verified) {
                    BleManager.getInstance().verifyDevice(mac, password);
                }
                break;
            case VERIFY_SUCCESS:
                linking = false;
                attempts = 0;
                setVerified(true);
                if (bluetoothType != BluetoothType.GX) {
                    // Delayed so the home page's version query is sent first; GX gets no settings
                    // query.
                    handler.postDelayed(settingsRequest, SETTINGS_DELAY_MS);
                }
                break;
            case VERIFY_FAILED:
                // A link that failed the password check is of no use; it is let go.
                if (!linking) {
                    break;
                }
                linking = false;
                setVerified(false);
                BleManager.getInstance().disconnect();
                break;
            case DISCONNECTED:
                boolean wasOnline = verified;
                boolean wasLinking = linking;
                linking = false;
                handler.removeCallbacks(settingsRequest);
                setVerified(false);
                // An online link is always looked for again; one still being built until attempts
                // reaches 3. E.g. drops at attempts 0, 1 and 2 retry, the fourth gives up. With
                // Bluetooth off there is no retry.
                if ((wasOnline || (wasLinking && attempts < MAX_ATTEMPTS)) && !TextUtils.isEmpty(mac) && adapterOn()) {
                    attempts++;
                    handler.postDelayed(reconnect, RECONNECT_DELAY_MS);
                } else if (wasLinking) {
                    // Given up: the home page shows the vehicle as not found (a retry is offered).
                    EventBus.getDefault().post(new ScanEvent(ScanEvent.ScanStatus.FAILED, null, "未找到车辆", mac, true));
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onSetBtPwdEvent(SetBtPwdEvent event) {
        if (TextUtils.equals(event.getDid(), deviceId)) {
            // The new password of the current vehicle is used by the next verification.
            password = event.getPwd();
        }
    }
}
