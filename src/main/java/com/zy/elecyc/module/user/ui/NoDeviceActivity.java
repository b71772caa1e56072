/*
 * Screen for an account that has no device, offering links to bind a device, log out or log off,
 * plus a banner for a pending share. initView registers with EventBus and onDestroy unregisters,
 * so while the screen exists each RefreshDeviceEvent re-fetches the device list on the main thread
 * and, once any device exists, opens MainTabActivity and closes this screen. loadShareTip runs on
 * every onResume, showing or hiding the share banner and opening a share dialog when a share with
 * a rid exists. Logout shows a loading state, then clears user prefs and opens the login page.
 */
package com.zy.elecyc.module.user.ui;

import app.util.LanguageUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.web.WebLauncher;

import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.common.rxbus.util.EventThread;
import com.zy.elecyc.module.home.entity.ShareTipEntity;
import com.zy.elecyc.module.system.entity.RefreshDeviceEvent;
import com.zy.elecyc.module.user.entity.DeviceEntity;

import app.dialog.DeviceListHelper;

import io.reactivex.functions.Function;

import repository.DeviceRepository;

import app.session.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.observers.DisposableObserver;

import app.device.DeviceApi;

import java.util.List;

import annotation.Subscribe;

import base.DataBindingActivity;

import listener.SingleClickListener;

import bus.EventBus;

public class NoDeviceActivity extends DataBindingActivity {
    private TextView shareTipText;
    private LinearLayout shareTipLayout;

    /**
     * Reduces the device list to a single flag: a null or empty list gives false. An error or a
     * false result leaves the user on this screen, since both paths do nothing.
     */
    private void checkDeviceList() {
        DisposableObserver observer = new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean hasDevices) {
                if (hasDevices) {
                    startActivity(new Intent(NoDeviceActivity.this, MainTabActivity.class));
                    finish();
                }
            }
        };
        new DeviceRepository().getDeviceList().map(new Function<List<DeviceEntity>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceEntity> deviceEntities) {
                if (deviceEntities != null && deviceEntities.size() > 0) {
                    return true;
                }
                return false;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        addDisposable(observer);
    }

    /**
     * Each call makes a one-shot request; both callbacks remove the observer from the disposables
     * once a result arrives, so repeated onResume calls do not pile up subscriptions.
     */
    private void loadShareTip() {
        DisposableObserver<ShareTipEntity> observer = new DisposableObserver<ShareTipEntity>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                removeDisposable(this);
            }

            @Override
            public void onNext(ShareTipEntity entity) {
                removeDisposable(this);
                // A share counts only when rid is non-null; otherwise the banner is hidden. A
                // shareType of 1 selects the car wording, and any other value, including null,
                // selects the key wording.
                if (entity != null && entity.getRid() != null) {
                    shareTipLayout.setVisibility(View.VISIBLE);
                    if (entity.getShareType() != null && entity.getShareType().intValue() == 1) {
                        shareTipText.setText(R.string.intl_handle_share_car);
                    } else {
                        shareTipText.setText(R.string.intl_handle_share_key);
                    }
                    // The listener is replaced on each result, so the button acts on the latest
                    // entity. A shareType of 1 or 2 opens the matching web page with the rid added
                    // as a query parameter; any other shareType makes the tap do nothing.
                    findViewById(R.id.tv_handle_share).setOnClickListener(new SingleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            if (entity.getShareType() != null && entity.getShareType().intValue() == 1) {
                                WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://mobile.ride-portal.example/device/receiveCar") + "&rid=" + entity.getRid().intValue());
                            } else if (entity.getShareType() != null && entity.getShareType().intValue() == 2) {
                                WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://mobile.ride-portal.example/device/receiveKey") + "&rid=" + entity.getRid().intValue());
                            }
                        }
                    });
                    // The dialog opens on each result that carries a rid, so it opens again every
                    // time the screen resumes while the share is still pending.
                    DeviceListHelper.showShareDialog(NoDeviceActivity.this, entity);
                } else {
                    shareTipLayout.setVisibility(View.GONE);
                }
            }
        };
        new DeviceApi().getShareTip().observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        addDisposable(observer);
    }

    private void logout() {
        DisposableObserver observer = new DisposableObserver<BaseResponse>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                removeDisposable(this);
                hideLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onNext(BaseResponse response) {
                removeDisposable(this);
                hideLoading();
                // Shows a fixed toast message.
                showToast("\u9000\u51fa\u767b\u5f55\u6210\u529f");
                // User prefs are cleared before the login page opens, and this screen finishes so
                // that Back does not return to it.
                UserManager.clearUserPrefs();
                LanguageUtils.openLoginPage(NoDeviceActivity.this);
                finish();
            }
        };
        // The loading state is shown before subscribing; both onNext and onError hide it again.
        showLoading();
        new DeviceRepository().logout().observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        addDisposable(observer);
    }

    @Override
    protected void initView() {
        // The isRegistered check keeps a second initView call from registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        shareTipLayout = findViewById(R.id.ll_share_tip);
        shareTipText = findViewById(R.id.tv_share_tip);
        findViewById(R.id.tv_goto_add_device).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://mobile.ride-portal.example/device/bind"));
            }
        });
        findViewById(R.id.tv_logout).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                logout();
            }
        });
        findViewById(R.id.tv_logoff).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://mobile.ride-portal.example/logoff"));
            }
        });
        // The share banner starts hidden and is shown only once loadShareTip finds a share with a
        // rid.
        shareTipLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_device_activity);
        setToolbarVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this screen after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after coming back from a web page,
        // so the share banner reflects the latest state.
        loadShareTip();
    }

    /**
     * The annotation delivers the event on the main thread, so the observer's startActivity and
     * finish run there as well. The event's contents are ignored, and the list is always fetched
     * again.
     */
    @Subscribe(observeOnThread = EventThread.MAIN)
    public void refreshDeviceList(RefreshDeviceEvent event) {
        checkDeviceList();
    }
}
