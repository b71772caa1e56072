/*
 * Backs the device control screen with data-binding observables: it loads the user's device list,
 * tracks the selected device, and for that device polls status, the latest message and SCU fault
 * flags every five seconds, and checks renewal once. Selecting a device always goes through
 * applyDeviceEntity, which cancels the old pollers, resets per-device flags, hands the device to
 * CommandFactory and starts new ones. ACC, lock, find-car and seat commands go over Bluetooth when
 * bluetoothConnected is true and the type is not 5; otherwise they go through DeviceApi, but only
 * when cloudControl is true. After a command, accCountdown and lockCountdown let the next status
 * reports confirm the result or end the loading state, while handleCommand applies Bluetooth
 * replies directly. Static bind methods turn these values into view states.
 */
package app.device.control;

import app.util.GlideImageLoader;
import app.util.LanguageUtils;
import app.util.PreferenceUtil;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.LifecycleOwner;

import app.ble.BleManager;
import app.bluetooth.util.BluetoothUtils;
import app.dialog.DialogHelper;
import app.web.NetworkUtils;
import app.web.WebLauncher;
import camera.support.CameraPermissions;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.zy.elecyc.AppContext;
import com.zy.elecyc.R;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.common.bluetooth.entity.BlueToothCommand;
import com.zy.elecyc.common.bluetooth.entity.BluetoothStatusEntity;
import com.zy.elecyc.module.home.entity.DeviceModelEntity;
import com.zy.elecyc.module.home.entity.DeviceStatusEntity;
import com.zy.elecyc.module.home.entity.ScuEntity;
import com.zy.elecyc.module.home.ui.MyLocationActivity;
import com.zy.elecyc.module.home.ui.NaviSelectPositionActivity;
import com.zy.elecyc.module.mine.entity.LastDeviceMessageEntity;
import com.zy.elecyc.module.system.entity.ExpireInfoEntity;
import com.zy.elecyc.module.system.entity.ShowListEntity;
import com.zy.elecyc.module.user.entity.DeviceEntity;
import com.zy.elecyc.module.user.entity.StatusIcon;
import com.zy.elecyc.module.user.ui.NoDeviceActivity;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

import app.dialog.DeviceListHelper;
import app.device.DeviceApi;
import command.CommandFactory;
import message.LastMessageApi;
import listener.ItemClickListener;
import repository.DeviceRepository;
import base.BaseViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 设备控制
 */
public class DeviceControlViewModel extends BaseViewModel {

    //设备列表
    public final ObservableField<List<DeviceEntity>> devices = new ObservableField<>();
    //选中的设备
    public int selectedIndex = 0;
    /**
     * 设备名称
     */
    public final ObservableField<String> deviceName = new ObservableField<>();
    /**
     * 信号等级
     */
    public final ObservableInt signalLevel = new ObservableInt();
    /**
     * 电压
     */
    public final ObservableField<String> voltage = new ObservableField<>();
    /**
     * 设防
     */
    public final ObservableBoolean locked = new ObservableBoolean(true);
    /**
     * ACC
     */
    public final ObservableBoolean accOn = new ObservableBoolean();
    /**
     * 是否有新消息
     */
    public final ObservableBoolean hasNewMessage = new ObservableBoolean(false);
    /**
     * 是否有故障
     */
    public final ObservableBoolean hasFault = new ObservableBoolean(false);
    /**
     * 地址
     */
    public final ObservableField<String> address = new ObservableField<>();

    /**
     * Starts as "0" and is replaced in onDeviceStatus by the double form of the reported distance,
     * so a reported 12 shows as "12.0" and a missing value falls back to "0".
     */
    public final ObservableField<String> distance = new ObservableField<>("0");

    /**
     * 是否过期
     */
    public final ObservableBoolean expired = new ObservableBoolean();

    /**
     * 上次消息
     */
    public final ObservableField<LastDeviceMessageEntity> lastMessage = new ObservableField<>();
    /**
     * 消息内容
     */
    public final ObservableField<String> lastMessageContent = new ObservableField<>();
    /**
     * 消息时间
     */
    public final ObservableField<String> lastMessageTime = new ObservableField<>();
    /**
     * 消息类型
     */
    public final ObservableInt lastMessageType = new ObservableInt(0);

    /**
     * 轨迹是否允许
     */
    public final ObservableBoolean trackEnabled = new ObservableBoolean(false);
    /**
     * 围栏是否允许
     */
    public final ObservableBoolean fenceEnabled = new ObservableBoolean(false);
    /**
     * 设置是否允许
     */
    public final ObservableBoolean settingEnabled = new ObservableBoolean(false);

    public final ObservableField<String> title = new ObservableField<>();

    /**
     * Set to the no-device screen class when the device list request fails and no devices are
     * known yet, so the observer can navigate there.
     */
    public final ObservableField<Class> navigateTarget = new ObservableField<>();

    /**
     * Picks the server icon for the online or offline state when the property supplies one;
     * otherwise it flags the icon as default and uses the bundled online or offline drawable.
     * bindStatusIcon reads useDefaultIcon to choose between the two sources.
     */
    public StatusIcon buildStatusIcon(boolean isOnline, DeviceEntity.PropertyEntity property) {
        StatusIcon statusIcon = new StatusIcon();

        if (isOnline) {
            if (property != null && property.getNormalIcon() != null) {
                statusIcon.setServiceIcon(property.getNormalIcon());
                statusIcon.setUseDefaultIcon(false);
                return statusIcon;
            } else {
                statusIcon.setServiceIcon(null);
                statusIcon.setResIcon(R.drawable.car_online);
                statusIcon.setUseDefaultIcon(true);
                return statusIcon;
            }
        } else {
            if (property != null && property.getOfflineLiteIcon() != null) {
                statusIcon.setServiceIcon(property.getOfflineLiteIcon());
                statusIcon.setUseDefaultIcon(false);
                return statusIcon;
            } else {
                statusIcon.setServiceIcon(null);
                statusIcon.setResIcon(R.drawable.car_offline);
                statusIcon.setUseDefaultIcon(true);
                return statusIcon;
            }
        }
    }

    /**
     * Number of status reports still allowed to confirm a pending ACC command; 0 means none is
     * pending. Commands set it to 2, and each Bluetooth or server status report lowers it by one.
     */
    private int accCountdown = 0;

    /**
     * Same countdown for a pending lock command. A report that matches lockTarget clears it;
     * reaching 0 without a match shows the failure toast.
     */
    private int lockCountdown = 0;

    /**
     * The ACC state the pending command asked for, compared against each incoming status while
     * accCountdown is above 0.
     */
    private boolean accTarget;
    /**
     * The lock state the pending lock command asked for. It is computed as the opposite of locked
     * at the moment the command is sent.
     */
    private boolean lockTarget;

    /**
     * 设备类型
     */
    public final ObservableInt deviceType = new ObservableInt();

    /**
     * Used for preferences, the renewal page and the dialogs raised from server replies, where no
     * view is at hand.
     */
    private Context context;
    /**
     * The three poller handles are kept so that each restart and cancelRequests can remove the
     * previous subscription before a new one is added.
     */
    private DisposableObserver<Boolean> lastMessageDisposable;
    private DisposableObserver<Boolean> scuDisposable;
    private DisposableObserver<Boolean> statusDisposable;

    /**
     * Keeps the context for the dialogs and preferences used later; the two lifecycle owners go to
     * the base class.
     */
    public DeviceControlViewModel(Context context, LifecycleOwner lifecycleProvider, LifecycleOwner host) {
        super(lifecycleProvider, host);
        this.context = context;
    }


    /**
     * Switches the screen to one device; both the list load and the switch dialog call it. It is
     * synchronized so that two switches cannot interleave their resets and poller restarts.
     */
    private synchronized void applyDeviceEntity(DeviceEntity value) {
        // Stops the old device's pollers first, so results for the previous device cannot
        // overwrite fields after the new one is applied.
        cancelRequests();

        deviceName.set(value.getDeviceName());

        // Saved so that bindings can build the status icon from this device's icon settings.
        property.set(value.getProperty());

        // For types 4 and 5 the control state and feature flags fall back to defaults (ACC off,
        // locked, no navigation or custom audio, no voltage) until new reports arrive.
        if (value.getDeviceType() == 4 || value.getDeviceType() == 5) {
            accOn.set(false);
            locked.set(true);
            canNavi.set(false);
            customizedAudio.set(false);
            voltage.set(null);
        }
        // The comparison must run before setDevice below; otherwise the id would always match.
        // Only a real device change clears the address and the seat flag.
        if (!TextUtils.equals(CommandFactory.getInstance().getDeviceId(), value.getDid())) {
            address.set(null);
            openSeat.set(false);
        }
        // From here on, CommandFactory builds commands and status requests for this device.
        CommandFactory.getInstance().setDevice(value);
        deviceType.set(value.getDeviceType());

        // Every right starts enabled and is turned off only when the list names it. For example, a
        // list of ["fence"] leaves track and setting on and disables fence.
        if (value.getForbidRights() != null) {
            boolean trackEnabled = true;
            boolean fenceEnabled = true;
            boolean settingEnabled = true;
            for (String item : value.getForbidRights()) {
                if (TextUtils.equals(item, "track")) {
                    trackEnabled = false;
                }
                if (TextUtils.equals(item, "fence")) {
                    fenceEnabled = false;
                }
                if (TextUtils.equals(item, "setting")) {
                    settingEnabled = false;
                }
            }
            this.trackEnabled.set(trackEnabled);
            this.fenceEnabled.set(fenceEnabled);
            this.settingEnabled.set(settingEnabled);
        } else {
            // With no forbid list the device has no restrictions, so all three entries are
            // enabled.
            trackEnabled.set(true);
            fenceEnabled.set(true);
            this.settingEnabled.set(true);
        }

        // Restarts all three pollers for the new device. checkRenewal runs once, and the renewal
        // dialog can appear right after a switch.
        startStatusPolling();
        startLastMessagePolling();
        startScuPolling();
        checkRenewal();
    }

    /**
     * 续期天数
     */
    public final ObservableInt renewDaysLeft = new ObservableInt(365);

    /**
     * 是否可导航
     */
    public final ObservableBoolean canNavi = new ObservableBoolean(false);
    /**
     * True while there is no network: its readers enable the fence, track and navigation entries
     * only when it is false.
     */
    public final ObservableBoolean networkUnavailable = new ObservableBoolean(false);
    /**
     * The vehicle is online over 4G, so it can be controlled through the server.
     */
    public final ObservableBoolean cloudControl = new ObservableBoolean(false);
    /**
     * When true and the type is not 5, commands go over Bluetooth and the lock and ACC values in
     * server status reports are ignored.
     */
    public final ObservableBoolean bluetoothConnected = new ObservableBoolean(false);
    /**
     * Filled from the server status, with an empty string when the report has none.
     */
    public final ObservableField<String> gpsTime = new ObservableField<>();
    /**
     * 是否可开座桶
     */
    public final ObservableBoolean openSeat = new ObservableBoolean(false);

    /**
     * Set from the model's feature list in loadDeviceModel and cleared for types 4 and 5 when a
     * device is applied.
     */
    public final ObservableBoolean customizedAudio = new ObservableBoolean(false);

    /**
     * 蓝牙连接状态文字
     */
    public final ObservableField<String> bluetoothName = new ObservableField<>();
    /**
     * The last Bluetooth step failed, so the connection is retried when monitoring opens.
     */
    public final ObservableBoolean bluetoothFailed = new ObservableBoolean(false);

    /**
     * A true value dims the view and disables it, with a lighter alpha in dark mode; false
     * restores full opacity and enables it. Readers therefore pass a "should be disabled" flag,
     * such as networkUnavailable.
     */
    public static void bindEnabled(View rootView, Boolean value) {
        if (value) {
            rootView.setAlpha(LanguageUtils.isDarkMode() ? 0.5f : 0.3f);
            rootView.setEnabled(false);
        } else {
            rootView.setAlpha(1f);
            rootView.setEnabled(true);
        }
    }

    /**
     * Renders the text as HTML; a null or empty value clears the view instead of being parsed.
     */
    public static void bindText(TextView rootView, String value) {
        rootView.setText(TextUtils.isEmpty(value) ? "" : Html.fromHtml(value));
    }

    /**
     * Only 1 and 2 have their own bell images; null, 0 and any other value show the default bell.
     */
    public static void bindBellIcon(ImageView rootView, Integer value) {
        if (value == null) {
            rootView.setImageResource(R.drawable.home_bell_one);
        } else if (value == 0) {
            rootView.setImageResource(R.drawable.home_bell_one);
        } else if (value == 1) {
            rootView.setImageResource(R.drawable.home_bell_five);
        } else if (value == 2) {
            rootView.setImageResource(R.drawable.home_bell_four);
        } else {
            rootView.setImageResource(R.drawable.home_bell_one);
        }
    }

    /**
     * A null level keeps the generic signal icon. Levels 1 to 5 pick the matching bar image, and
     * any other number, including 0, shows the empty bar image.
     */
    public static void bindSignalIcon(ImageView rootView, Integer value) {
        int imageId = R.drawable.home_signal;
        if (value != null) {
            switch (value) {
                // The default case sits first, but switch still matches the numbered cases before
                // falling back to it.
                default:
                    imageId = R.drawable.home_4g_0;
                    break;
                case 1:
                    imageId = R.drawable.home_4g_1;
                    break;
                case 2:
                    imageId = R.drawable.home_4g_2;
                    break;
                case 3:
                    imageId = R.drawable.home_4g_3;
                    break;
                case 4:
                    imageId = R.drawable.home_4g_4;
                    break;
                case 5:
                    imageId = R.drawable.home_4g_5;
                    break;
            }
        }
        rootView.setImageResource(imageId);
    }

    /**
     * A null icon leaves the view unchanged. Default icons load from resources; server icons load
     * by URL through Glide.
     */
    public static void bindStatusIcon(ImageView rootView, StatusIcon value) {
        if (value != null) {
            if (value.isUseDefaultIcon()) {
                rootView.setImageResource(value.getResIcon());
            } else {
                GlideImageLoader.loadUrlImage(rootView, value.getServiceIcon());
            }
        }
    }

    /**
     * Prints at most two decimals but keeps a value that has exactly one. For example, 3.0 formats
     * as "3" and is returned, and 3.5 stays "3.5". A value of 3.456 has three decimals, so it is
     * rounded to 3.46 and printed as "3.46".
     */
    public static String formatDecimal(double value) {
        // The eight-digit pattern first shows how many decimals the value really has, so trailing
        // zeros are dropped before counting.
        String result = new DecimalFormat("#.########").format(value);
        // With no decimal point the value is a whole number and is returned as it is.
        if (result.contains(".")) {
            String[] parts = result.split("\\.");
            String integerPart = parts[0];
            String fractionPart = parts[1];
            if (fractionPart.length() == 0) {
                return integerPart;
            }
            // A single decimal needs no rounding and is returned unchanged.
            if (fractionPart.length() == 1) {
                return integerPart + "." + fractionPart;
            }
            // 超过一位小数时四舍五入保留两位
            double rounded = Math.round(value * 100.0) / 100.0;
            // The "#.##" pattern drops zeros left by rounding, so 2.999 rounds to 3.0 and prints
            // as "3".
            return new DecimalFormat("#.##").format(rounded);
        }
        return result;
    }

    /**
     * 轮询SCU故障状态
     */
    private void startScuPolling() {
        // The catch covers a null list or an index out of range; both leave did null, and the
        // poller is simply not started.
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        // Without a device id there is nothing to poll, and any earlier SCU poller is left as it
        // is.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // Removes the previous SCU subscription so that only one poller runs per ViewModel.
        if (scuDisposable != null) {
            removeSubscription(scuDisposable);
        }
        scuDisposable = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                hasFault.set(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        String finalDid = did;
        // Ticks immediately and then every five seconds, running the requests on the IO scheduler.
        Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Long, ObservableSource<ScuEntity>>() {
                    @Override
                    public ObservableSource<ScuEntity> apply(Long aLong) throws Exception {
                        // A failed request skips this tick; polling goes on.
                        return new DeviceApi().getScu(finalDid).onErrorResumeNext(Observable.<ScuEntity>empty());
                    }
                })
                .map(new Function<ScuEntity, Boolean>() {
                    @Override
                    public Boolean apply(ScuEntity value) throws Exception {
                        // Reports a fault when the reply is present and any of the four codes
                        // differs from "0". A null code also counts, because it is not equal to
                        // "0".
                        return value != null && (!TextUtils.equals(value.getBf(), "0") || !TextUtils.equals(value.getMf(), "0") || !TextUtils.equals(value.getZf(), "0") || !TextUtils.equals(value.getHf(), "0"));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(scuDisposable);

        // Registering with the base class lets its subscription handling dispose this poller along
        // with the others.
        addSubscription(scuDisposable);

    }

    /**
     * Asks CommandFactory for a status refresh every five seconds. The observer ignores the
     * returned flag, so updates reach the screen only through onBluetoothStatus or onDeviceStatus.
     */
    private void startStatusPolling() {
        if (statusDisposable != null) {
            removeSubscription(statusDisposable);
        }
        statusDisposable = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        // Unlike the other pollers, this one needs no device id check; it relies on the device
        // already set in CommandFactory.
        Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long aLong) throws Exception {
                        // Runs on the IO scheduler, so a blocking status request does not stall
                        // the main thread.
                        return CommandFactory.getInstance().requestStatus();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statusDisposable);
        addSubscription(statusDisposable);
    }


    /**
     * Fetches the model entry for the given hardware version and sets canNavi, openSeat and
     * customizedAudio from its feature list and disabled-feature payload. The rules differ by
     * device type, as traced below.
     */
    private void loadDeviceModel(String version) {
        DisposableObserver<DeviceModelEntity> listener = new DisposableObserver<DeviceModelEntity>() {
            @Override
            public void onNext(DeviceModelEntity value) {
                // One-shot request: the observer unregisters itself as soon as the reply arrives.
                removeSubscription(this);
                // Types 2 and 3 use the else branch, where canNavi defaults to true. Every other
                // type uses this branch, where canNavi is only switched on by a "CanNavi" feature
                // entry.
                if (deviceType.get() != 2 && deviceType.get() != 3
                ) {
                    // Type 7 takes all three flags only from the feature list; parse errors are
                    // swallowed, and flags already set stay as they are.
                    if (deviceType.get() == 7) {
                        if (value != null && !TextUtils.isEmpty(value.getFeatures())) {
                            try {
                                JSONArray array = new JSONArray(value.getFeatures());
                                for (int i = 0; i < array.length(); i++) {
                                    if (TextUtils.equals("CanNavi", array.getString(i))) {
                                        canNavi.set(true);
                                    }
                                    if (TextUtils.equals("OpenSeat", array.getString(i))) {
                                        openSeat.set(true);
                                    }
                                    if (TextUtils.equals("CustomizedAudio", array.getString(i))) {
                                        customizedAudio.set(true);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        if (value != null && !TextUtils.isEmpty(value.getFeatures())) {
                            try {
                                JSONArray array = new JSONArray(value.getFeatures());
                                for (int i = 0; i < array.length(); i++) {
                                    if (TextUtils.equals("CanNavi", array.getString(i))) {
                                        canNavi.set(true);
                                    }
                                    if (TextUtils.equals("CustomizedAudio", array.getString(i))) {
                                        customizedAudio.set(true);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // For other types the seat defaults to open and is turned off only by
                        // "OpenSeat" in the payload's DisabledFeatures array. For example, a
                        // payload {"DisabledFeatures":["OpenSeat"]} gives false.
                        boolean openSeatEnable = true;
                        if (value != null && !TextUtils.isEmpty(value.getPayload())) {
                            try {
                                JSONArray array = new JSONObject(value.getPayload()).getJSONArray("DisabledFeatures");
                                for (int i = 0; i < array.length(); i++) {
                                    if (TextUtils.equals("OpenSeat", array.getString(i))) {
                                        openSeatEnable = false;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Set unconditionally, so for these types openSeat reflects this model
                        // reply even when it is null.
                        openSeat.set(openSeatEnable);
                    }
                } else {
                    if (value != null && !TextUtils.isEmpty(value.getFeatures())) {
                        try {
                            JSONArray array = new JSONArray(value.getFeatures());
                            for (int i = 0; i < array.length(); i++) {
                                if (TextUtils.equals("OpenSeat", array.getString(i))) {
                                    openSeat.set(true);
                                }
                                if (TextUtils.equals("CustomizedAudio", array.getString(i))) {
                                    customizedAudio.set(true);
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }
                    // For types 2 and 3, navigation is allowed unless DisabledFeatures lists
                    // "CanNavi"; openSeat and customizedAudio come only from the feature list.
                    boolean canNaviEnable = true;
                    if (value != null && !TextUtils.isEmpty(value.getPayload())) {
                        try {
                            JSONArray array = new JSONObject(value.getPayload()).getJSONArray("DisabledFeatures");
                            for (int i = 0; i < array.length(); i++) {
                                if (TextUtils.equals("CanNavi", array.getString(i))) {
                                    canNaviEnable = false;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    canNavi.set(canNaviEnable);
                }
            }

            @Override
            public void onError(Throwable e) {
                removeSubscription(this);
            }

            @Override
            public void onComplete() {

            }
        };
        // Builds the model key as prefix, underscore, version. Type 2 or 3 with version "1.0.3"
        // gives "JL_1.0.3"; a type with no prefix gives "_1.0.3". The local string shadows the
        // field, hence this.deviceType.
        String deviceType = "";
        if (this.deviceType.get() == 2 || this.deviceType.get() == 3) {
            deviceType = "JL";
        } else if (this.deviceType.get() == 6) {
            deviceType = "JC";
        }else if(this.deviceType.get() == 7){
            // Type 7 takes its prefix from the first two characters of the current device id.
            deviceType = CommandFactory.getInstance().getDeviceId().substring(0,2);
        }
        // The reply is observed on the main thread because the flags it sets drive bindings.
        new DeviceApi()
                .getDeviceModel(deviceType + "_" + version)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);

        addSubscription(listener);
    }

    /**
     * Fetches the subscription expiry for the selected device once and, for a master user with 15
     * or fewer days left, shows the renewal dialog at most once per device.
     */
    private void checkRenewal() {
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        DisposableObserver<ExpireInfoEntity> listener = new DisposableObserver<ExpireInfoEntity>() {
            @Override
            public void onNext(ExpireInfoEntity value) {
                // Unregisters first, because the reply is handled only once.
                removeSubscription(this);
                // The selection is read again when the reply arrives; if the user switched devices
                // meanwhile, the did check below rejects the stale reply.
                String nowDid = null;
                String deviceName = null;
                try {
                    nowDid = devices.get().get(selectedIndex).getDid();
                    deviceName = devices.get().get(selectedIndex).getDeviceName();
                } catch (Exception ignored) {

                }
                // Requires a reply for the current device, a current user who is master, and a
                // known day count; any other case resets renewDaysLeft to 365.
                if (value != null && TextUtils.equals(nowDid, value.getDid()) && value.getCurUserIsMaster() != null && value.getCurUserIsMaster() && value.getRemainDay() != null) {
                    renewDaysLeft.set(value.getRemainDay());
                    // For example, 10 days left and the device id not yet stored leads to the id
                    // being saved and the dialog shown; the next check for that id finds it in the
                    // list and stays silent.
                    if (value.getRemainDay() <= 15) {
                        // The list of devices already warned is kept as JSON in preferences;
                        // missing or empty data gives a null entity, handled below with a new
                        // list.
                        String ck = PreferenceUtil.getString(context, "sp_renew_show_list", "");
                        ShowListEntity entity = new Gson().fromJson(ck, ShowListEntity.class);
                        boolean exist = false;
                        List<String> list;
                        if (entity != null) {
                            list = entity.getList();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (TextUtils.equals(nowDid, list.get(i))) {
                                        exist = true;
                                        break;
                                    }
                                }
                            } else {
                                list = new ArrayList<>();
                            }
                        } else {
                            list = new ArrayList<>();
                        }
                        // The id is saved before the dialog opens, so the warning stays one-time
                        // even if the user dismisses it.
                        if (!exist) {
                            list.add(nowDid);
                            PreferenceUtil.putString(context, "sp_renew_show_list", new Gson().toJson(new ShowListEntity(list)));
                            // The listener is an anonymous class, so it needs an effectively final
                            // copy of the id.
                            final String finalDid1 = nowDid;
                            DeviceListHelper.showRenewDialog(context, deviceName, new DeviceListHelper.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    String targetUrl = "https://h5.vendor.example/renew";
                                    targetUrl = WebLauncher.buildNativeUrl(targetUrl);
                                    WebLauncher.open(context, targetUrl + "&did=" + finalDid1);
                                }
                            });
                        }
                    }
                } else {
                    // 365 is the value used when there is no renewal warning.
                    renewDaysLeft.set(365);
                }
            }

            @Override
            public void onError(Throwable e) {
                removeSubscription(this);
                // A failed request also reverts to the no-warning value.
                renewDaysLeft.set(365);
            }

            @Override
            public void onComplete() {

            }
        };
        // The observer is registered after subscribing, so the base class can dispose it if the
        // screen ends first.
        new DeviceApi().getExpireInfo(did).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
        addSubscription(listener);
    }


    /**
     * Polls the newest device message every five seconds, publishes its fields, and turns on
     * hasNewMessage when its id is above the id stored when the user last opened messages.
     */
    private void startLastMessagePolling() {
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // Drops the previous message poller so a device switch leaves only one running.
        if (lastMessageDisposable != null) {
            removeSubscription(lastMessageDisposable);
        }
        lastMessageDisposable = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean != null) {
                    hasNewMessage.set(aBoolean);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        String finalDid = did;
        // A failed request skips only that tick, so the flag keeps its last value until a later
        // reply.
        Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Long, ObservableSource<LastDeviceMessageEntity>>() {
                    @Override
                    public ObservableSource<LastDeviceMessageEntity> apply(Long aLong) throws Exception {
                        // A failed request skips this tick; polling goes on.
                        return new LastMessageApi().getLastDeviceMessage(finalDid).onErrorResumeNext(Observable.<LastDeviceMessageEntity>empty());
                    }
                })
                .map(new Function<LastDeviceMessageEntity, Boolean>() {
                    @Override
                    public Boolean apply(LastDeviceMessageEntity value) throws Exception {
                        // The stored id is written by onMessageClick, and 0 means nothing has been
                        // read yet.
                        int localMessageId = PreferenceUtil.getInt(AppContext.getInstance(), "sp_last_device_message_id", 0);
                        if (value != null && value.getMid() != null) {
                            lastMessage.set(value);
                            lastMessageType.set(value.getMsgType());
                            lastMessageContent.set(value.getMsgContent());
                            lastMessageTime.set(value.getMsgTime());
                        } else {
                            lastMessage.set(null);
                        }
                        // For example, a stored id of 40 and a latest mid of 42 give true; after
                        // the user opens messages, 42 is stored and the same reply gives false.
                        return value != null && value.getMid() != null && value.getMid() > localMessageId;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lastMessageDisposable);
        addSubscription(lastMessageDisposable);
    }


    /**
     * Applies a Bluetooth status report. ACC follows the report unless a command is pending, in
     * which case it waits for the target or for the countdown to run out. Lock is always taken
     * from the report, and the countdown decides only when to end loading and whether to show the
     * failure toast.
     */
    public void onBluetoothStatus(BluetoothStatusEntity value) {
        //刷新车辆的acc状态
        if (accCountdown > 0) {
            accCountdown = accCountdown - 1;
            // With accCountdown at 2 and a report that does not match accTarget, the count drops
            // to 1 and nothing changes; the next report brings it to 0, ends loading and shows
            // whatever state was reported.
            if (accCountdown == 0 || accTarget == value.isAcc()) {
                dismissLoading();
                accOn.set(value.isAcc());
                accCountdown = 0;
            }
        } else {
            accOn.set(value.isAcc());
            accCountdown = 0;
        }
        //刷新车辆锁状态
        locked.set(value.isLock());
        // Lock pending: a matching report ends loading quietly, and the last allowed report
        // without a match ends it with the failure toast.
        if (lockCountdown > 0) {
            lockCountdown = lockCountdown - 1;
            // The comparison uses the lock value already written above, so the screen shows the
            // reported state either way.
            if (lockTarget == value.isLock()) {
                dismissLoading();
                lockCountdown = 0;
            } else if (lockCountdown == 0) {
                dismissLoading();
                lockCountdown = 0;
                showToast(getString(R.string.intl_bluetooth_operator_fail));
            }
        }
    }

    /**
     * Applies a server status report: expiry, signal level, voltage, address, GPS time and
     * distance always, and lock and ACC only when Bluetooth is not controlling the device.
     */
    public void onDeviceStatus(DeviceStatusEntity value) {
        if (value == null) {
            return;
        }

        // Only a value of exactly 1 counts as expired; null or any other number does not.
        expired.set(value.getExpired() != null && value.getExpired() == 1);

        // Maps the CSQ reading to five levels. For example, 20 is at least 19 but below 23, so it
        // gives level 3; anything below 15 gives 1. A missing reading keeps the previous level.
        if (value.getCsq() != null) {
            int csq = value.getCsq();
            if (csq >= 27)
                signalLevel.set(5);
            else if (csq >= 23)
                signalLevel.set(4);
            else if (csq >= 19)
                signalLevel.set(3);
            else if (csq >= 15)
                signalLevel.set(2);
            else
                signalLevel.set(1);
        }

        // An absent voltage becomes an empty string, not null.
        voltage.set(value.getVol() != null ? String.valueOf(value.getVol()) : "");

        // Region and address are joined directly; either part may be missing without leaving
        // "null" in the text.
        address.set((TextUtils.isEmpty(value.getRegion()) ? "" : value.getRegion()) + (TextUtils.isEmpty(value.getAddress()) ? "" : value.getAddress()));
        gpsTime.set(!TextUtils.isEmpty(value.getGpsTime()) ? value.getGpsTime() : "");
        // doubleValue makes a whole distance print with a decimal, so 5 shows as "5.0".
        distance.set(value.getDistance() == null ? "0" : String.valueOf(value.getDistance().doubleValue()));
        //如果蓝牙已连接，则不处理刷新的锁及acc状态
        if (bluetoothConnected.get() && deviceType.get() != 5) {
            // Bluetooth reports own the lock and ACC state while connected, so server values are
            // ignored here, except for type 5.
            return;
        } else {
            // Lock is 1 for locked; a missing lock keeps the current state.
            if (value.getLock() != null) {
                locked.set(value.getLock() == 1);
            }


            // Same confirmation rule as for Bluetooth, but it compares the stored locked value,
            // which keeps its previous value when the report has no lock.
            if (lockCountdown > 0) {
                lockCountdown = lockCountdown - 1;
                if (locked.get() == lockTarget) {
                    dismissLoading();
                    lockCountdown = 0;
                } else if (lockCountdown == 0) {
                    dismissLoading();
                    lockCountdown = 0;
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                }
            }
            // A pending ACC command waits up to two reports. On the last one, loading ends and ACC
            // is set from the report if it has one; earlier, only a report matching accTarget ends
            // it.
            if (accCountdown > 0) {
                accCountdown = accCountdown - 1;
                // When the countdown runs out and the report has no ACC value, loading still ends
                // but accOn keeps the state set when the command was sent.
                if (accCountdown == 0) {
                    dismissLoading();
                    accCountdown = 0;
                    if (value.getAcc() == null) {
                        return;
                    }
                    accOn.set(value.getAcc() == 1);
                } else if (value.getAcc() != null && accTarget == (value.getAcc() == 1)) {
                    dismissLoading();
                    accCountdown = 0;
                    accOn.set(value.getAcc() == 1);
                }
            } else {
                // With nothing pending, ACC simply follows the report when it is present.
                if (value.getAcc() != null) {
                    accOn.set(value.getAcc() == 1);
                }
                accCountdown = 0;
            }
        }
    }

    /**
     * Marks the latest message as read and opens the device message page for the selected device.
     */
    public void onMessageClick(View view) {
        // Storing the mid is what makes the next poll return false until a newer message arrives.
        if (lastMessage.get() != null && lastMessage.get().getMid() != null) {
            PreferenceUtil.putInt(AppContext.getInstance(), "sp_last_device_message_id", lastMessage.get().getMid());
        }
        // The dot clears right away instead of waiting for the next poll.
        hasNewMessage.set(false);
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String targetUrl = "https://h5.vendor.example/message/device";
        targetUrl = WebLauncher.buildNativeUrl(targetUrl);
        WebLauncher.open(view.getContext(), targetUrl + "&did=" + did);
    }

    /**
     * Removes the three polling subscriptions; one-shot requests such as renewal or commands are
     * not touched.
     */
    public void cancelRequests() {
        if (statusDisposable != null) {
            removeSubscription(statusDisposable);
        }
        if (scuDisposable != null) {
            removeSubscription(scuDisposable);
        }
        if (lastMessageDisposable != null) {
            removeSubscription(lastMessageDisposable);
        }
    }

    /**
     * Set in applyDeviceEntity so that bindings can read the selected device's icon properties.
     */
    public final ObservableField<DeviceEntity.PropertyEntity> property = new ObservableField<>();

    /**
     * 蓝牙设备不匹配的检查是否已完成
     */
    public boolean bluetoothMismatchShown = false;

    public final ObservableField<String> tipText = new ObservableField<>("");

    public final ObservableBoolean tipVisible = new ObservableBoolean(false);


    /**
     * ACC点火
     */
    public void onAccToggle(SwitchButton view, boolean value) {
        // Does nothing when the switch already matches accOn.
        if (accOn.get() == value) {
            return;
        }
        // The Bluetooth path sends the command, shows the requested state right away and leaves
        // loading on until a reply or status report confirms it.
        if (bluetoothConnected.get() && deviceType.get() != 5) {
            showLoading();
            if (deviceType.get() == 5) {
                if (!BleManager.getInstance().sendBytes(new byte[]{(byte) 0XFA, (byte) (value ? 0X0A : 0X10)})) {
                    dismissLoading();
                    accOn.set(!value);
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                } else {
                    accOn.set(value);
                    accTarget = value;
                    // The two next status reports, or an earlier matching one, will end the
                    // loading state.
                    accCountdown = 2;
                }
            } else {
                if (!BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(value ? BlueToothCommand.TURN_ON : BlueToothCommand.TURN_OFF))) {
                    dismissLoading();
                    accOn.set(!value);
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                } else {
                    accOn.set(value);
                    accTarget = value;
                    // Sent successfully: accOn is shown as requested, and confirmation is left to
                    // the status handlers and handleCommand.
                    accCountdown = 2;
                }
            }

        } else {
            // Without Bluetooth, the server path is used only when the vehicle is reachable over
            // 4G; otherwise the toggle is ignored.
            if (!cloudControl.get()) {
                return;
            }
            String did = null;
            try {
                did = devices.get().get(selectedIndex).getDid();
            } catch (Exception e) {
                accOn.set(!value);
            }
            if (TextUtils.isEmpty(did)) {
                return;
            }
            // Loading stays on after a successful server reply; it ends when a status report
            // confirms the state or the countdown runs out.
            showLoading();
            DisposableObserver<BaseResponse> listener = new DisposableObserver<BaseResponse>() {
                @Override
                public void onNext(BaseResponse response) {
                    removeSubscription(this);
                    // The server accepted the command, so the switch shows the requested state
                    // while the polled status confirms it.
                    accOn.set(value);
                    accTarget = value;
                    accCountdown = 2;
                }

                @Override
                public void onError(Throwable e) {
                    removeSubscription(this);
                    dismissLoading();
                    showToast(e.getMessage());
                    // On failure the switch returns to the previous state and the error message is
                    // shown.
                    accOn.set(!value);
                }

                @Override
                public void onComplete() {

                }
            };
            (value ? new DeviceApi().turnOn(did) : new DeviceApi().turnOff(did)).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
            addSubscription(listener);
        }
    }


    /**
     * Loads the device list, keeps the same device selected if it is still present, falling back
     * to index 0, and applies it. An empty list ends in onError, which opens the no-device screen
     * when no devices were known.
     */
    public void loadDevices() {

        // Recorded before the request, so the fence and track entries reflect connectivity even if
        // the request fails.
        networkUnavailable.set(!NetworkUtils.isNetworkAvailable());
        DisposableObserver<DeviceEntity> listener = new DisposableObserver<DeviceEntity>() {
            @Override
            public void onNext(DeviceEntity value) {
                removeSubscription(this);
                applyDeviceEntity(value);
            }

            @Override
            public void onError(Throwable e) {
                removeSubscription(this);
                // A failure with devices already shown only toasts; with none known it leads to
                // the no-device screen.
                if (devices.get() != null && devices.get().size() > 0) {
                    showToast(e.getMessage());
                } else {
                    navigateTarget.set(NoDeviceActivity.class);
                }
            }

            @Override
            public void onComplete() {

            }
        };
        // The mapping runs when the list arrives; it stores the list and returns the entity to
        // apply.
        new DeviceRepository()
                .getDeviceList()
                .map(new Function<List<DeviceEntity>, DeviceEntity>() {
                    @Override
                    public DeviceEntity apply(List<DeviceEntity> value) throws Exception {
                        // Index 0 is used when nothing was selected before or the old device is
                        // not in the new list.
                        int index = 0;
                        try {
                            if (devices.get() != null &&
                                    devices.get().size() > 0 &&
                                    value != null && value.size() > 0 &&
                                    devices.get().get(selectedIndex) != null) {
                                // For example, with device "B" selected and a new list [A, B, C],
                                // the index becomes 1, so a refresh keeps "B" even if the order
                                // changed.
                                String nowDid = devices.get().get(selectedIndex).getDid();
                                for (int i = 0; i < value.size(); i++) {
                                    if (TextUtils.equals(value.get(i).getDid(), nowDid)) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ignored) {

                        }
                        // A null list keeps the previous devices.
                        if (value != null) {
                            devices.set(value);
                        }
                        selectedIndex = index;
                        // With an empty list this get throws, sending the error to onError.
                        return devices.get().get(selectedIndex);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
        addSubscription(listener);
    }

    /**
     * Navigation can only be started over Bluetooth; without a connection the tap is ignored.
     */
    public void onNaviClick(View view) {
        if (!bluetoothConnected.get()) {
            return;
        }
        view.getContext().startActivity(new Intent(view.getContext(), NaviSelectPositionActivity.class));
    }

    /**
     * Opens the device check page for the selected device; nothing happens when there is no device
     * id.
     */
    public void onCheckClick(View view) {
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String targetUrl = "https://h5.vendor.example/device/check";
        targetUrl = WebLauncher.buildNativeUrl(targetUrl);
        WebLauncher.open(view.getContext(), targetUrl + "&did=" + did);
    }

    /**
     * The settings page opens only when settings are not forbidden and the device can be reached
     * over Bluetooth or the cloud.
     */
    public void onSetUpClick(View view) {
        if (settingEnabled.get() && (bluetoothConnected.get() || cloudControl.get())) {
            String did = null;
            try {
                did = devices.get().get(selectedIndex).getDid();
            } catch (Exception ignored) {

            }
            if (TextUtils.isEmpty(did)) {
                return;
            }
            String targetUrl = "https://h5.vendor.example/device/setUp";
            targetUrl = WebLauncher.buildNativeUrl(targetUrl);
            WebLauncher.open(view.getContext(), targetUrl + "&did=" + did);
        }
    }

    /**
     * The device list page needs no device id, so it opens even with no selection.
     */
    public void onDeviceListClick(View view) {
        String targetUrl = "https://h5.vendor.example/device/list";
        targetUrl = WebLauncher.buildNativeUrl(targetUrl);
        WebLauncher.open(view.getContext(), targetUrl);
    }

    /**
     * Apart from the checks in its comment, the fence page also needs fenceEnabled, which the
     * device's forbid rights can turn off.
     */
    public void onFenceClick(View view) {
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // Fence and track pages open only while networkUnavailable is false (there is a network)
        // and the device is not expired.
        if (fenceEnabled.get() && !networkUnavailable.get() && !expired.get()) {
            String targetUrl = "https://h5.vendor.example/fence/list";
            targetUrl = WebLauncher.buildNativeUrl(targetUrl);
            WebLauncher.open(view.getContext(), targetUrl + "&did=" + did);
        }
    }

    /**
     * Sends find-car over Bluetooth when connected and the type is not 5; a send failure shows a
     * toast, and the result arrives later in handleCommand.
     */
    public void onFindCarClick(View view) {
        if (bluetoothConnected.get() && deviceType.get() != 5) {
            if (deviceType.get() == 5) {
                if (!BleManager.getInstance().sendBytes(new byte[]{(byte) 0XFA, 0X0D})) {
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                }
            } else {
                if (!BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.FIND_CAR))) {
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                }
            }
        } else {
            // The server path shows loading and reports success or the error in a toast.
            if (!cloudControl.get()) {
                return;
            }
            String did = null;
            try {
                did = devices.get().get(selectedIndex).getDid();
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(did)) {
                return;
            }
            DisposableObserver<BaseResponse> listener = new DisposableObserver<BaseResponse>() {
                @Override
                public void onNext(BaseResponse value) {
                    removeSubscription(this);
                    dismissLoading();
                    showToast(getString(R.string.intl_home_send_success));
                }

                @Override
                public void onError(Throwable e) {
                    removeSubscription(this);
                    dismissLoading();
                    showToast(e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            };
            // Loading is shown just before the request and ended by either callback.
            showLoading();
            new DeviceApi().findCar(did).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
            addSubscription(listener);
        }
    }

    /**
     * Opens the vehicle location screen, asking through a dialog first when either location
     * permission is missing.
     */
    public void onLocationClick(View view) {
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        //权限检测
        if (!CameraPermissions.hasPermission(view.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !CameraPermissions.hasPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The anonymous listener can capture only effectively final locals, hence the copy.
            String finalDid = did;
            DialogHelper.showPermissionDialog(view.getContext(), getString(R.string.intl_permission_sign), getString(R.string.intl_permission_location), new DialogHelper.PermissionListener() {
                @Override
                public void onRefuse() {

                }

                @Override
                public void onAgree() {
                    MyLocationActivity.start(view.getContext(), finalDid);
                }
            });
            return;
        }
        // Both permissions are already granted, so the screen opens without the dialog.
        MyLocationActivity.start(view.getContext(), did);
    }

    /**
     * Opens the seat over Bluetooth when allowed, or else through the server when cloud control is
     * on.
     */
    public void onSeatClick(View view) {
        // When Bluetooth is connected but openSeat is false, the tap falls through to the cloud
        // path below.
        if (bluetoothConnected.get() && openSeat.get() && deviceType.get() != 5) {
            if (deviceType.get() == 5) {
                if (!BleManager.getInstance().sendBytes(new byte[]{(byte) 0XFA, (byte) (0X0E)})) {
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                }
            } else {
                if (!BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.OPEN_SEAT))) {
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                }
            }
            return;
        }
        // Without 4G reachability the server path is skipped, so the tap does nothing.
        if (!cloudControl.get()) {
            return;
        }
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        DisposableObserver<BaseResponse> listener = new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse value) {
                removeSubscription(this);
                dismissLoading();
                showToast(getString(R.string.intl_home_open_seat_success));
            }

            @Override
            public void onError(Throwable e) {
                removeSubscription(this);
                dismissLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        showLoading();
        new DeviceApi().openSeat(did).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
        addSubscription(listener);
    }

    /**
     * Opens the renewal page for the selected device, the same page the renewal dialog opens.
     */
    public void onRenewClick(View view) {
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String targetUrl = "https://h5.vendor.example/renew";
        targetUrl = WebLauncher.buildNativeUrl(targetUrl);
        // Uses the stored context, not the view's context.
        WebLauncher.open(context, targetUrl + "&did=" + did);
    }

    /**
     * Sound settings open only while Bluetooth is connected and a device is selected.
     */
    public void onSoundClick(View view) {
        if (!bluetoothConnected.get()) {
            return;
        }
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String targetUrl = "https://h5.vendor.example/device/soundEffectSettings";
        targetUrl = WebLauncher.buildNativeUrl(targetUrl);
        WebLauncher.open(view.getContext(), targetUrl + "&did=" + did);
    }

    /**
     * Shows the switch dialog with the current selection marked; choosing an entry applies that
     * device.
     */
    public void onDeviceSwitchClick(View view) {
        // devices is a final field, so only its value can be missing.
        if (devices == null || devices.get() == null || devices.get().size() <= 0) {
            return;
        }

        DeviceListHelper.showSwitchCarDialog(view.getContext(), devices.get(), selectedIndex, new ItemClickListener<DeviceEntity>() {
            @Override
            public void onItemClick(DeviceEntity item, View view, int position) {
                // The index must be set before applyDeviceEntity, because the pollers and the
                // renewal check read the device from devices at selectedIndex.
                selectedIndex = position;
                applyDeviceEntity(item);
            }
        });
    }

    /**
     * Toggles the guard state: if locked, it asks for unlock, otherwise lock. The outcome is
     * confirmed by replies and status reports through lockTarget and lockCountdown.
     */
    public void onLockClick(View view) {
        // Lock changes are refused while ACC is on.
        if (accOn.get()) {
            return;
        }
        if (bluetoothConnected.get() && deviceType.get() != 5) {
            showLoading();
            if (deviceType.get() == 5) {
                if (!BleManager.getInstance().sendBytes(new byte[]{(byte) 0XFA, (byte) (!locked.get() ? 0X0B : 0X0C)})) {
                    dismissLoading();
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                } else {
                    lockTarget = !locked.get();
                    lockCountdown = 2;

                }
            } else {
                if (!BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(!locked.get() ? BlueToothCommand.FORTITY : BlueToothCommand.UNFORTIFY))) {
                    dismissLoading();
                    showToast(getString(R.string.intl_bluetooth_operator_fail));
                } else {
                    lockTarget = !locked.get();
                    lockCountdown = 2;
                }
            }

        } else {
            // The server path runs only with cloud control; without it the tap is ignored.
            if (!cloudControl.get()) {
                return;
            }
            String did = null;
            try {
                did = devices.get().get(selectedIndex).getDid();
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(did)) {
                return;
            }
            DisposableObserver<BaseResponse> listener = new DisposableObserver<BaseResponse>() {
                @Override
                public void onNext(BaseResponse value) {
                    removeSubscription(this);
                    // The target is the opposite of the current state; locked itself changes only
                    // when a status report or reply arrives.
                    lockTarget = !locked.get();
                    lockCountdown = 2;
                }

                @Override
                public void onError(Throwable e) {
                    removeSubscription(this);
                    dismissLoading();
                    showToast(e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            };
            // The request is picked from the current state: unlock when locked, lock otherwise.
            showLoading();
            (locked.get() ? new DeviceApi().unlockDevice(did) : new DeviceApi().lockDevice(did)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listener);
            addSubscription(listener);
        }


    }

    /**
     * Opens the track page when tracking is allowed, the network is up and the device is not
     * expired.
     */
    public void onTrackClick(View view) {
        String did = null;
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // trackEnabled comes from the device's forbid rights, in the same way as fenceEnabled for
        // the fence page.
        if (trackEnabled.get() && !networkUnavailable.get() && !expired.get()) {
            String targetUrl = "https://h5.vendor.example/track/list";
            targetUrl = WebLauncher.buildNativeUrl(targetUrl);
            WebLauncher.open(view.getContext(), targetUrl + "&did=" + did);
        }
    }

    /**
     * 检查连接蓝牙的设备是否是当前车
     *
     * @param mac 蓝牙mac地址
     */
    private void checkBluetoothMac(final String mac) {
        // Empty instead of null, but both give the same early return below.
        String did = "";
        try {
            did = devices.get().get(selectedIndex).getDid();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        DisposableObserver<String> listener = new DisposableObserver<String>() {
            @Override
            public void onNext(String value) {
                removeSubscription(this);
                // Warns only when both MACs are known and differ, and only if no reply has been
                // handled before.
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(mac) && !TextUtils.equals(value, mac) && !bluetoothMismatchShown) {
                    DialogHelper.showMessageDialog(context, getString(R.string.intl_dialog_bluetooth_no_fit), getString(R.string.intl_dialog_bluetooth_no_fit_message), getString(R.string.intl_dialog_ok), null, null);
                }
                // Set after the first reply whether or not the dialog appeared, so later MAC
                // checks never warn.
                bluetoothMismatchShown = true;
            }

            @Override
            public void onError(Throwable e) {
                removeSubscription(this);
            }

            @Override
            public void onComplete() {

            }
        };
        // The server returns the MAC registered for this device, which is compared with the MAC
        // reported over Bluetooth.
        new DeviceApi().getDeviceMac(did)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
        addSubscription(listener);
    }

    /**
     * Handles one Bluetooth reply string. Replies that start with "0x" are hex tokens, a code
     * followed by a result; other replies are matched by their first character to a
     * BlueToothCommand for the current Bluetooth type. Each case updates ACC, lock, voltage or
     * features, or shows a toast.
     */
    public void handleCommand(String value) {

        if (TextUtils.isEmpty(value)) {
            return;
        }

        // In the hex form, the second token "0x01" means the command succeeded; any other result
        // counts as failure.
        if (value.startsWith("0x")) {
            String[] bytes = BluetoothUtils.extractHexBytes(value);
            // A reply without both a code and a result is ignored.
            if (bytes.length < 2) {
                return;
            }

            // Unknown codes fall through the switch without any effect.
            switch (bytes[0]) {
                case "0x0B":
                    dismissLoading();
                    locked.set(TextUtils.equals(bytes[1], "0x01"));
                    if (!TextUtils.equals(bytes[1], "0x01")) {
                        showToast(getString(R.string.intl_bluetooth_operator_fail));
                    }
                    break;
                case "0x0C":
                    dismissLoading();
                    locked.set(!TextUtils.equals(bytes[1], "0x01"));
                    if (!TextUtils.equals(bytes[1], "0x01")) {
                        showToast(getString(R.string.intl_bluetooth_operator_fail));
                    }
                    break;
                // These two codes only report success or failure and leave the loading state as it
                // is.
                case "0x0D":
                case "0x0E":
                    if (TextUtils.equals(bytes[1], "0x01")) {
                        showToast(getString(R.string.intl_bluetooth_operator_success));
                    } else {
                        showToast(getString(R.string.intl_bluetooth_operator_fail));
                    }
                    break;
                // Here accOn follows the result directly: "0x01" after code 0x0A gives on, and
                // after 0x10 gives off.
                case "0x0A":
                    dismissLoading();
                    accOn.set(TextUtils.equals(bytes[1], "0x01"));
                    break;
                case "0x10":
                    dismissLoading();
                    accOn.set(!TextUtils.equals(bytes[1], "0x01"));
                    break;

            }

        } else {
            // Only the first character picks the command, and the mapping depends on the Bluetooth
            // type held by CommandFactory; unknown letters are ignored.
            BlueToothCommand command = BlueToothCommand.getCommandFromString(CommandFactory.getInstance().getBluetoothType(), value.substring(0, 1));
            if (command == null) {
                return;
            }
            switch (command) {
                // The reply's second field is the MAC, which is checked against the one registered
                // for the device.
                case CONNECT_MAC: {
                    checkBluetoothMac(BluetoothUtils.getSecondField(value));
                }
                break;
                case TURN_ON:
                    dismissLoading();
                    accOn.set(BluetoothUtils.isFlagYes(value));
                    break;
                case TURN_OFF:
                    dismissLoading();
                    accOn.set(!BluetoothUtils.isFlagYes(value));
                    break;
                case FORTITY:
                    dismissLoading();
                    locked.set(BluetoothUtils.isFlagYes(value));
                    if (!BluetoothUtils.isFlagYes(value)) {
                        showToast(getString(R.string.intl_bluetooth_operator_fail));
                    }
                    break;
                case UNFORTIFY:
                    dismissLoading();
                    locked.set(!BluetoothUtils.isFlagYes(value));
                    if (!BluetoothUtils.isFlagYes(value)) {
                        showToast(getString(R.string.intl_bluetooth_operator_fail));
                    }
                    break;
                case OPEN_SEAT:
                case FIND_CAR:
                    if (BluetoothUtils.isFlagYes(value)) {
                        showToast(getString(R.string.intl_bluetooth_operator_success));
                    } else {
                        showToast(getString(R.string.intl_bluetooth_operator_fail));
                    }
                    break;
                case VOLTAGE:
                    // While cloud control is on, the server voltage is kept and Bluetooth readings
                    // are skipped.
                    if (cloudControl.get()) {
                        return;
                    }
                    try {
                        // An "N" as the second character means no reading, which clears the
                        // voltage; a missing field or bad number also clears it through the catch.
                        if (!TextUtils.equals(value.substring(1, 2), "N")) {
                            // The field is in tenths: 125 times 0.1f gives about 12.50000019,
                            // which formatDecimal rounds and prints as "12.5".
                            double voltage = Double.valueOf(value.split(",")[1]);
                            this.voltage.set(formatDecimal(voltage * 0.1f));
                        } else {
                            this.voltage.set(null);
                        }
                    } catch (Exception e) {
                        this.voltage.set(null);
                    }
                    break;
                // Extracts the hardware version and loads the model entry for it, which updates
                // the feature flags.
                case GET_VERSION:
                    try {
                        String hardwareVersion = null;
                        // Matches software and hardware versions in the form digits.digits.digits;
                        // for a reply containing "SW1.2.3,HW2.0.1", group 2 is "2.0.1".
                        Pattern pattern = Pattern.compile("SW(\\d+\\.\\d+\\.\\d+),HW(\\d+\\.\\d+\\.\\d+)");
                        Matcher matcher = pattern.matcher(value);

                        if (matcher.find()) {
                            // Only the hardware version is used; if the pattern is not found, no
                            // model request is made.
                            hardwareVersion = matcher.group(2);
                        }
                        if (!TextUtils.isEmpty(hardwareVersion)) {
                            loadDeviceModel(hardwareVersion);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }
    }
}
