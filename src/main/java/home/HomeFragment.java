/*
 * Drives the home tab for one vehicle by turning bus events about Bluetooth scanning, permission,
 * bonding, connection, verification, device status and online state into updates on a
 * DeviceControlViewModel, and mirrors that model's observable fields into the layout, a tile grid
 * and a map marker. initView creates the view model and wires the callbacks only after confirming
 * this instance is a registered tab of MainTabActivity, and the bus handlers dereference that view
 * model directly. onFragmentResume reloads devices and the share tip, onFragmentPause cancels
 * requests, and onDestroy leaves the bus and releases the map view. Two handlers send a follow-up
 * Bluetooth command from a short-lived thread after a 100 ms pause.
 */
package home;

import com.zy.elecyc.databinding.HomePageFragmentBinding;
import app.util.ActivityStack;
import app.util.DensityUtils;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.bluetooth.entity.BlueToothCommand;
import com.zy.elecyc.common.bluetooth.event.BondEvent;
import com.zy.elecyc.common.bluetooth.event.ClassicalEvent;
import com.zy.elecyc.common.bluetooth.event.ConnectEvent;
import com.zy.elecyc.common.bluetooth.event.InitEvent;
import com.zy.elecyc.common.bluetooth.event.MonitorEvent;
import com.zy.elecyc.common.bluetooth.event.OnOfflineEvent;
import com.zy.elecyc.common.bluetooth.event.ReceiveEvent;
import com.zy.elecyc.common.bluetooth.event.RequestPermissionEvent;
import com.zy.elecyc.common.bluetooth.event.ScanEvent;
import com.zy.elecyc.common.bluetooth.event.SetBtPwdEvent;
import com.zy.elecyc.common.bluetooth.event.StatusEvent;
import com.zy.elecyc.common.rxbus.util.EventThread;
import com.zy.elecyc.module.home.entity.DeviceStatusEntity;
import com.zy.elecyc.module.home.entity.ShareTipEntity;
import com.zy.elecyc.module.system.entity.RefreshDeviceEvent;
import com.zy.elecyc.module.user.entity.DeviceEntity;
import com.zy.elecyc.module.user.ui.NoDeviceActivity;

import app.device.control.DeviceControlViewModel;

import java.util.ArrayList;
import java.util.List;

import app.web.HeadImageSizer;
import app.web.WebLauncher;

import io.reactivex.observers.DisposableObserver;

import base.BaseFragment;

import app.ble.BleManager;

import command.CommandFactory;

import app.dialog.DeviceListHelper;

import app.device.DeviceApi;

import schedulers.RxSchedulers;

import listener.SingleClickListener;

import bus.EventBus;

import annotation.Subscribe;

public class HomeFragment extends BaseFragment<HomePageFragmentBinding, DeviceControlViewModel> {

    /**
     * Labels of the tiles currently shown, in display order; buildFunctionItems clears and refills
     * it, and tiles are inflated by walking it by index.
     */
    public List<String> functionItems = new ArrayList<>();
    /**
     * The car-location marker now on the map; it is replaced on each located status update, so at
     * most one exists.
     */
    private Marker marker;

    @Override
    protected int getLayoutId() {
        return R.layout.home_page_fragment;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView(View root) {
        // A copy that is not a registered tab detaches itself and skips all setup. It leaves the
        // bus BaseFragment put it on, and the view model and the map are never created for it.
        if (isOutsideMainTab()) {
            EventBus.getDefault().unregister(this);
            if (getActivity() != null && getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).removeTabFragment(this);
            }
            return;
        }
        // The isRegistered check keeps a second register call from being made when the bus already
        // holds this fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        HeadImageSizer.setHeightByDrawable(root.findViewById(R.id.iv_head_bg));
        // Top padding equal to the status-bar height pushes the content below the bar; for
        // example, a 24 dp bar on a 3x screen gives 72 px.
        root.findViewById(R.id.ll_content).setPadding(0, DensityUtils.getStatusBarHeight(root.getContext()), 0, 0);
        // The view model is built here rather than earlier, so it exists only for a real tab;
        // every bus handler below relies on it being set.
        viewModel = new DeviceControlViewModel(getActivity(), getLifecycleProvider(), getPageHost());
        binding.setViewModel(viewModel);
        // Android's setChecked also fires this listener when the state really changes, so the
        // accOn callback below feeds changes that came from the view model back into onAccToggle.
        binding.switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.onAccToggle(binding.switchEnable, isChecked);
            }
        });
        viewModel.accOn.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                // accOn may be set from any thread, so the switch update is posted to the UI
                // thread before it touches the view.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.switchEnable.setChecked(viewModel.accOn.get());
                    }
                });
            }
        });
        viewModel.navigateTarget.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                if (getActivity() instanceof MainTabActivity) {//弹窗显示时不跳转
                    MainTabActivity baseView = (MainTabActivity) getActivity();
                    if (baseView != null && baseView.dialog != null && baseView.dialog.isShowing()) {
                        return;
                    }
                }
                // navigateTarget holds an activity class; when the target is NoDeviceActivity the
                // host is also finished, which drops it from the back stack.
                startActivity(new Intent(rootView.getContext(), viewModel.navigateTarget.get()));
                if (viewModel.navigateTarget.get()== NoDeviceActivity.class){
                    getActivity().finish();
                }
            }
        });
        observeViewModel();
        // The map view needs its onCreate call before getMap is used; passing null restores no
        // saved map state, and onDestroy below makes the matching call.
        binding.mapView.onCreate(null);
        binding.mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Returns true unless this exact instance (compared by identity) is in the activity's tab
     * list; a host that is not MainTabActivity, or a null list, also yields true.
     */
    private boolean isOutsideMainTab() {
        boolean isMainTab = true;
        if (getActivity() instanceof MainTabActivity) {
            List<?> fragments = ((MainTabActivity) getActivity()).getTabFragments();
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (this == fragments.get(i)) {
                        isMainTab = false;
                        break;
                    }
                }
            }
        }
        return isMainTab;
    }

    @Override
    protected void onFragmentPause() {
        // Pending view-model requests are cancelled and the device-list dialog is closed whenever
        // the page goes to the background. A copy that is not a tab has no view model.
        if (viewModel != null) {
            viewModel.cancelRequests();
        }
        // shareDialog is a static field on DeviceListHelper, so this closes the one share dialog
        // whichever page opened it.
        if (DeviceListHelper.shareDialog != null && DeviceListHelper.shareDialog.isShowing()) {
            DeviceListHelper.shareDialog.dismiss();
        }

    }

    /**
     * Fetches a pending share; a tip with a rid shows the banner and the share dialog, while a
     * null tip or a null rid hides the banner.
     */
    private void loadShareTip() {
        DisposableObserver<ShareTipEntity> o = new DisposableObserver<ShareTipEntity>() {
            @Override
            public void onNext(ShareTipEntity shareTip) {
                // The observer is handed to unsubscribe as soon as the first value arrives, before
                // any view work.
                unsubscribe(this);
                if (shareTip != null && shareTip.getRid() != null) {
                    binding.layoutFence.setVisibility(View.VISIBLE);
                    // Only shareType 1 picks the car label; null or any other value picks the key
                    // label, so for example type 3 shows the key label while a click on it returns
                    // without opening a page.
                    binding.textThird.setText(shareTip.getShareType() != null && shareTip.getShareType() == 1 ? R.string.intl_handle_share_car : R.string.intl_handle_share_key);
                    binding.textSecond.setOnClickListener(new SingleClickListener() {
                        @Override
                        protected void onSingleClick(View view) {
                            String url;
                            if (shareTip.getShareType() != null && shareTip.getShareType() == 1) {
                                url = "https://h5.ebike.example/device/receiveCar";
                            } else if (shareTip.getShareType() != null && shareTip.getShareType() == 2) {
                                url = "https://h5.ebike.example/device/receiveKey";
                            } else {
                                return;
                            }
                            // The share's rid is appended as a query parameter after the URL that
                            // buildNativeUrl returns.
                            WebLauncher.open(view.getContext(), WebLauncher.buildNativeUrl(url) + "&rid=" + shareTip.getRid());
                        }
                    });
                    // The dialog opens for every tip that has a rid; onFragmentResume dismisses
                    // any earlier one before it calls this method.
                    DeviceListHelper.showShareDialog(getActivity(), shareTip);
                } else {
                    binding.layoutFence.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable e) {
                // On error the observer is only released, so the banner keeps whatever visibility
                // it had before.
                unsubscribe(this);
            }

            @Override
            public void onComplete() {

            }
        };
        // Results are observed on the main thread because onNext changes views and opens a dialog.
        new DeviceApi().getShareTip().observeOn(RxSchedulers.mainThread()).subscribe(o);
    }

    /**
     * Any change to expired, networkUnavailable, canNavi or customizedAudio rebuilds the whole
     * grid. A bluetoothConnected change only restyles the existing tiles.
     */
    private void observeViewModel() {
        // One build runs before the callbacks are attached, so the grid matches the current values
        // right away.
        buildFunctionItems();
        viewModel.expired.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                buildFunctionItems();
            }
        });
        viewModel.networkUnavailable.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                buildFunctionItems();
            }
        });
        viewModel.canNavi.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                buildFunctionItems();
            }
        });
        viewModel.customizedAudio.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                buildFunctionItems();
            }
        });
        viewModel.bluetoothConnected.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                updateStyles();
            }
        });
    }

    /**
     * Rebuilds the grid from scratch: at most two labels, navigation first and sound second; the
     * flex layout is hidden when the list is empty, a tile is inflated per label, and the
     * connection styling is applied last.
     */
    private void buildFunctionItems() {
        functionItems.clear();
        // The navigation tile needs canNavi to be true, networkUnavailable to be false and expired
        // to be false at the same time. Without a network, the tile is hidden.
        boolean canNavi = viewModel.canNavi.get() && !viewModel.networkUnavailable.get() && !viewModel.expired.get();
        boolean customAudio = viewModel.customizedAudio.get();
        if (canNavi) {
            functionItems.add("蓝牙导航");
        }
        if (customAudio) {
            functionItems.add("音效设置");
        }
        binding.flexLayout.setVisibility(functionItems.size() > 0 ? View.VISIBLE : View.GONE);
        binding.flexLayout.removeAllViews();
        // Each tile is half the screen width minus 38 dp; on a 1080 px screen at density 3, 38 dp
        // is 114 px, so each tile is (1080 - 114) / 2 = 483 px.
        int width = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 38)) / 2;
        for (int i = 0; i < functionItems.size(); i++) {
            View view = View.inflate(getActivity(), R.layout.view_function_item, null);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtils.dp2px(getActivity(), 10);
            // Odd indices sit in the right column and get an 8 dp left margin as the gap between
            // the two columns.
            if (i % 2 != 0) {
                params.leftMargin = DensityUtils.dp2px(getActivity(), 8);
            }
            // The label is stored as the tag, and updateStyles and the click listener branch on
            // it, so the compared strings must match the added labels exactly.
            view.setTag(functionItems.get(i));
            ((TextView) view.findViewById(R.id.tv_name)).setText(functionItems.get(i));
            TextView desc = view.findViewById(R.id.tv_desc);
            if (TextUtils.equals(functionItems.get(i), "蓝牙导航")) {
                desc.setText("通过蓝牙提供精准导航");
            }
            if (TextUtils.equals(functionItems.get(i), "音效设置")) {
                desc.setText("选择个性音效");
            }
            // Each tile gets its own listener, which dispatches on the tile's tag.
            view.setOnClickListener(createItemClickListener());
            binding.flexLayout.addView(view, params);
        }
        updateStyles();
    }

    /**
     * Styles every tile by bluetoothConnected alone; the navigation tile swaps its backgrounds and
     * icon between enabled and disabled, while the sound tile always keeps its enabled backgrounds
     * and only its text colors and arrow follow the connection.
     */
    private void updateStyles() {
        boolean canConnect = viewModel.bluetoothConnected.get();
        for (int i = 0; i < binding.flexLayout.getChildCount(); i++) {
            View view = binding.flexLayout.getChildAt(i);
            RelativeLayout rlBg = view.findViewById(R.id.rl_bg);
            ImageView ivIcon = view.findViewById(R.id.iv_icon);
            TextView tvName = view.findViewById(R.id.tv_name);
            ImageView icArrow = view.findViewById(R.id.ic_arrow);
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            tvName.setTextColor(canConnect ? getActivity().getResources().getColor(R.color.function_enable) : getActivity().getResources().getColor(R.color.function_disable));
            icArrow.setImageResource(canConnect ? R.drawable.home_arrow_enable : R.drawable.home_arrow_disable);
            tvDesc.setTextColor(canConnect ? getActivity().getResources().getColor(R.color.desc_enable) : getActivity().getResources().getColor(R.color.function_disable));
            String tag = (String) view.getTag();
            if (TextUtils.equals(tag, "蓝牙导航")) {
                rlBg.setBackgroundResource(canConnect ? R.drawable.function_set_enable_title_bg : R.drawable.function_disable_bg);
                ivIcon.setImageResource(canConnect ? R.drawable.home_btn_navi_enable : R.drawable.home_btn_navi_disable);
                tvDesc.setBackgroundResource(canConnect ? R.drawable.function_set_enable_desc_bg : R.drawable.function_disable_bg);
            }
            if (TextUtils.equals(tag, "音效设置")) {
                rlBg.setBackgroundResource(R.drawable.function_sound_enable_title_bg);
                ivIcon.setImageResource(R.drawable.home_btn_sound_enable);
                tvDesc.setBackgroundResource(R.drawable.function_sound_enable_desc_bg);
            }
        }
    }

    private View.OnClickListener createItemClickListener() {
        return new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // A tag other than the two labels matches no case, so the click does nothing.
                switch ((String) view.getTag()) {
                    case "蓝牙导航":
                        viewModel.onNaviClick(view);
                        break;
                    case "音效设置":
                        viewModel.onSoundClick(view);
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        binding.mapView.onDestroy();
        super.onDestroy();
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onGetReceiveEvent(ReceiveEvent event) {
        // The raw received message is passed unchanged to the view model for parsing.
        viewModel.handleCommand(event.getReceivedMsg());
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onGetStatusEvent(StatusEvent event) {
        // TYPE_8 forwards the status entity; TYPE_B acts only with a non-null entity while
        // MainTabActivity is on top, and other types are ignored.
        if (event.getStatusType() == StatusEvent.StatusType.TYPE_8) {
            viewModel.onBluetoothStatus(event.getStatusEntity());
        } else if (event.getStatusType() == StatusEvent.StatusType.TYPE_B) {
            if (event.getStatusEntity() != null && ActivityStack.getInstance().getTopActivity() instanceof MainTabActivity) {
                // CONNECT_MAC is sent only when the entity reports auto and no mismatch has been
                // shown, while the voltage request below follows whether or not auto is set.
                if (event.getStatusEntity().isAuto() && !viewModel.bluetoothMismatchShown) {
                    BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.CONNECT_MAC));
                }
                // The 100 ms pause runs on a new thread so it does not hold up the main thread; an
                // interrupted sleep is swallowed and the command is still sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {

                        }
                        BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.VOLTAGE));
                    }
                }).start();

            }

        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onGetStatusEvent(DeviceStatusEntity entity) {
        viewModel.onDeviceStatus(entity);
        // The map moves only when both coordinates are present: first the camera is centered on
        // the point, then a second update sets zoom level 15.
        if (entity.getLat() != null && entity.getLng() != null) {
            LatLng latLng = new LatLng(entity.getLat(), entity.getLng());
            AMap aMap = binding.mapView.getMap();
            CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
            aMap.moveCamera(update);
            CameraUpdate update1 = CameraUpdateFactory.zoomTo(15);
            aMap.moveCamera(update1);
            // The old marker is removed before the new one is added, which keeps a single marker
            // on the map.
            if (marker != null) {
                marker.remove();
            }
            // An anchor of 0.5, 0.5 puts the centre of the icon on the position.
            marker = binding.mapView.getMap().addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.home_car_current_location)).anchor(0.5f, 0.5f));
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onMonitorEvent(MonitorEvent event) {
        // On OPEN, commands restart only if bluetoothFailed is set. On CLOSE, the restart waits
        // 200 ms and then needs an active bluetooth connection.
        if (event == MonitorEvent.OPEN) {
            if (viewModel.bluetoothFailed.get()) {
                CommandFactory.getInstance().restart();
            }
        } else if (event == MonitorEvent.CLOSE) {
            // A Handler built without arguments binds to the current thread's looper; this handler
            // runs on the main thread, so the check runs there 200 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewModel.bluetoothConnected.get()) {
                        CommandFactory.getInstance().restart();
                    }
                }
            }, 200);
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onScanEvent(ScanEvent event) {
        // SCANNING resets the view model to a disconnected baseline; clearing canNavi or
        // customizedAudio rebuilds the grid only if the value actually changes, because observable
        // fields notify only on change.
        if (event.getScanStatus() == ScanEvent.ScanStatus.SCANNING) {
            CommandFactory.getInstance().setVerified(false);
            viewModel.bluetoothMismatchShown = false;
            viewModel.openSeat.set(false);
            viewModel.accOn.set(false);
            viewModel.locked.set(true);
            viewModel.canNavi.set(false);
            viewModel.customizedAudio.set(false);
            viewModel.voltage.set(null);
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_searching));
            viewModel.bluetoothFailed.set(false);
        } else if (event.getScanStatus() == ScanEvent.ScanStatus.FAILED) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_search_failed));
            viewModel.bluetoothFailed.set(true);
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onInitEvent(InitEvent event) {
        // Only init events with INIT_REQUEST_CODE are handled. A SUCCESS status leaves the label
        // unchanged.
        if (event != null && event.getRequestCode() == CommandFactory.INIT_REQUEST_CODE) {
            if (event.getStatus() == InitEvent.Status.INIT) {
                viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_open));
                viewModel.bluetoothFailed.set(false);
            } else if (event.getStatus() == InitEvent.Status.SUCCESS) {
            } else if (event.getStatus() == InitEvent.Status.FAIL) {
                viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_open_failed));
                viewModel.bluetoothFailed.set(true);
            }
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onRequestPermissionEvent(RequestPermissionEvent event) {
        // REQUEST and REFUSE update the label; any other value leaves the state untouched.
        if (event == RequestPermissionEvent.REQUEST) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_request_permission));
            viewModel.bluetoothFailed.set(false);
        } else if (event == RequestPermissionEvent.REFUSE) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_request_permission_failed));
            viewModel.bluetoothFailed.set(true);
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onConnectEvent(ConnectEvent event) {
        // Each connection stage updates the label; only VERIFY_FAILED sets bluetoothFailed, and it
        // also clears the command factory's verified flag.
        if (event == ConnectEvent.CONNECTING) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_connecting));
            viewModel.bluetoothFailed.set(false);

        } else if (event == ConnectEvent.VERIFY) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_verify));
            viewModel.bluetoothFailed.set(false);
        } else if (event == ConnectEvent.VERIFY_FAILED) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_verify_fail));
            viewModel.bluetoothFailed.set(true);
            CommandFactory.getInstance().setVerified(false);
        } else if (event == ConnectEvent.VERIFY_SUCCESS) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_connected));
            viewModel.bluetoothFailed.set(false);
            CommandFactory.getInstance().setVerified(true);
            // deviceType 2 or 3 enables navigation with no seat, 7 enables neither, and any other
            // type enables the seat; for example, type 5 gives canNavi false and openSeat true.
            if (viewModel.deviceType.get()==2 ||viewModel.deviceType.get()==3){
                viewModel.canNavi.set(true);
                viewModel.openSeat.set(false);
            }else if (viewModel.deviceType.get() != 7){
                viewModel.canNavi.set(false);
                viewModel.openSeat.set(true);
            }else {
                viewModel.canNavi.set(false);
                viewModel.openSeat.set(false);
            }

            // Every type except 5 asks for the firmware version 100 ms after verification, from a
            // background thread.
            if (viewModel.deviceType.get() != 5){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {

                        }
                        BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.GET_VERSION));
                    }
                }).start();
            }
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void refreshDeviceList(RefreshDeviceEvent event) {
        // The device list reloads whenever a RefreshDeviceEvent arrives.
        viewModel.loadDevices();
    }

    @Override
    protected void onFragmentResume() {
        // A copy that is not a tab removes itself again here and returns before touching the view
        // model it never got.
        if (isOutsideMainTab()) {
            if (getActivity() != null && getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).removeTabFragment(this);
            }
            return;
        }
        // Devices reload first, any stale share dialog is dismissed, and then a fresh share tip is
        // fetched that may open the dialog again.
        viewModel.loadDevices();
        if (DeviceListHelper.shareDialog != null && DeviceListHelper.shareDialog.isShowing()) {
            DeviceListHelper.shareDialog.dismiss();
        }
        loadShareTip();
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void dispatchOnOffLineEvent(OnOfflineEvent event) {
        // TY_4G sets cloudControl, and TY_BT sets bluetoothConnected, which restyles the tiles
        // through the callback in observeViewModel.
        if (event.getType() == OnOfflineEvent.Type.TY_4G) {
            viewModel.cloudControl.set(event.isOnline());
        } else if (event.getType() == OnOfflineEvent.Type.TY_BT) {
            viewModel.bluetoothConnected.set(event.isOnline());
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void dispatchClassicalEvent(ClassicalEvent event) {

        if (event == ClassicalEvent.CONNECTED) {
            // Only CONNECTED shows a toast; other classic-Bluetooth events are ignored.
            showToast("经典蓝牙连接成功");
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void dispatchSetBtPwdEvent(SetBtPwdEvent event) {
        // The password is written into the first matching device object inside the view model's
        // list; because devices itself is not set again, its observers get no notification, and if
        // no did matches nothing changes.
        if (viewModel.devices.get() != null && viewModel.devices.get().size() > 0) {
            List<DeviceEntity> devices = viewModel.devices.get();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null && TextUtils.equals(devices.get(i).getDid(), event.getDid())) {//设备在显示列表中
                    devices.get(i).setBluetoothPwd(event.getPwd());
                    return;
                }
            }
        }

    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onBondEvent(BondEvent event) {
        // BONDING and FAILED update the label; a SUCCESS event, whether or not its MAC matches the
        // command factory's MAC, changes nothing here.
        if (event.getBondStatus() == BondEvent.BondStatus.BONDING) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_bond));
            viewModel.bluetoothFailed.set(false);
        } else if (event.getBondStatus() == BondEvent.BondStatus.SUCCESS
                && TextUtils.equals(event.getMac(), CommandFactory.getInstance().getMac())) {

        } else if (event.getBondStatus() == BondEvent.BondStatus.FAILED) {
            viewModel.bluetoothName.set(getString(R.string.intl_home_bluetooth_bond_failed));
            viewModel.bluetoothFailed.set(true);
        }
    }

}
