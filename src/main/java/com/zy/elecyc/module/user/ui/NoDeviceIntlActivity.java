/*
 * Shows the screen for a signed-in user who has no device, with a link to bind one, a link to
 * close the account, a logout action and an optional share tip. The share tip is requested again
 * on every resume. A device-refresh event from the bus triggers a device-list request, and a
 * non-empty list sends the user to MainTabActivity. Each request's result is observed on the main
 * thread, and its observer is passed to addDisposable. The logout and share-tip observers pass
 * themselves to removeDisposable when they end. Bus registration happens in initViews and is
 * undone in onDestroy.
 */
package com.zy.elecyc.module.user.ui;

import annotation.Subscribe;
import base.DataBindingActivity;
import bus.EventBus;
import app.callback.Function;
import app.device.DeviceApi;
import listener.SingleClickListener;
import repository.DeviceRepository;
import schedulers.RxSchedulers;
import app.session.UserManager;
import app.dialog.DeviceListHelper;
import app.util.LanguageUtils;
import app.web.WebLauncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.common.rxbus.util.EventThread;
import com.zy.elecyc.module.home.entity.ShareTipEntity;
import com.zy.elecyc.module.system.entity.RefreshDeviceEvent;
import com.zy.elecyc.module.user.entity.DeviceEntity;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * 海外版无设备页。
 * 展示分享提示，并提供"添加设备"H5入口、登出与注销入口，监听设备列表刷新事件。
 */
public class NoDeviceIntlActivity extends DataBindingActivity {
    /**
     * Both views are looked up in initViews and later shown, hidden or relabelled by the share-tip
     * result handler in loadShareTip.
     */
    private TextView shareTipText;
    private LinearLayout shareTipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_device_intl_activity);
        setTitleVisibility(View.GONE);
    }

    /**
     * Always false, so this page reports back navigation as disabled.
     */
    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only once, so coming back from one of the web pages
        // opened here refetches the tip.
        loadShareTip();
    }

    @Override
    protected void initViews() {
        // The isRegistered guard keeps a repeated initViews call from registering twice. onDestroy
        // uses the same guard before unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        shareTipLayout = findViewById(R.id.ll_share_tip);
        shareTipText = findViewById(R.id.tv_share_tip);
        findViewById(R.id.tv_goto_add_device).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.scooter.example/device/bind"));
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
                WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.scooter.example/logoff"));
            }
        });
        // The tip stays hidden until loadShareTip receives an entity with a non-null rid.
        shareTipLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Maps the device list to a boolean, and only true leads anywhere: it opens MainTabActivity
     * and finishes this page. A false result or a failed request (onError is empty) leaves the
     * user on this page.
     */
    private void checkDeviceList() {
        DeviceRepository repository = new DeviceRepository();
        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean hasDevices) {
                if (hasDevices) {
                    Intent intent = new Intent(NoDeviceIntlActivity.this, MainTabActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        repository.getDeviceList()
                .map(new Function<List<DeviceEntity>, Boolean>() {
                    @Override
                    public Boolean apply(List<DeviceEntity> deviceList) {
                        // A null or empty list gives false. A list of two devices gives size 2 >
                        // 0, which is true.
                        return deviceList != null && deviceList.size() > 0;
                    }
                })
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
        addDisposable(observer);
    }

    /**
     * The loading indicator is shown before subscribing, and both outcomes remove the observer and
     * hide it again. On success the stored user preferences are cleared and the login page opens
     * before this page finishes. On failure the exception message is shown and nothing local
     * changes.
     */
    private void logout() {
        final DisposableObserver<BaseResponse> observer = new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                removeDisposable(this);
                hideLoading();
                showToast(getString(R.string.intl_toast_logout_success));
                // This runs only after the server call succeeds, so a failed logout keeps the
                // local session data.
                UserManager.clearUserPrefs();
                LanguageUtils.openLoginPage(NoDeviceIntlActivity.this);
                finish();
            }
            @Override
            public void onComplete() {
            }
            @Override
            public void onError(Throwable e) {
                removeDisposable(this);
                hideLoading();
                showToast(e.getMessage());
            }
        };
        showLoading();
        new DeviceRepository().logout()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
        addDisposable(observer);
    }

    /**
     * A null entity, or one without rid, hides the tip row. Otherwise the row is shown, its text
     * and click target are chosen by shareType, and the share dialog opens as well. A failed
     * request only removes the observer and leaves the row as it was.
     */
    private void loadShareTip() {
        DisposableObserver<ShareTipEntity> observer = new DisposableObserver<ShareTipEntity>() {
            @Override
            public void onNext(ShareTipEntity shareTipEntity) {
                removeDisposable(this);
                if (shareTipEntity == null || shareTipEntity.getRid() == null) {
                    shareTipLayout.setVisibility(View.GONE);
                    return;
                }
                shareTipLayout.setVisibility(View.VISIBLE);
                // Only shareType 1 selects the car wording. Any other value, including null or 2,
                // shows the key wording.
                if (shareTipEntity.getShareType() != null && shareTipEntity.getShareType() == 1) {
                    shareTipText.setText(R.string.intl_handle_share_car);
                } else {
                    shareTipText.setText(R.string.intl_handle_share_key);
                }

                // The listener is replaced on each successful load and captures that load's
                // entity. Type 1 opens the receive-car page and type 2 the receive-key page, each
                // with the rid appended after "&rid=". Any other type, including null, makes the
                // tap do nothing even though the key wording is shown.
                findViewById(R.id.tv_handle_share).setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        if (shareTipEntity.getShareType() != null && shareTipEntity.getShareType() == 1) {
                            WebLauncher.open(v.getContext(),
                                    WebLauncher.buildNativeUrl("https://h5.scooter.example/device/receiveCar") + "&rid=" + shareTipEntity.getRid());
                        } else if (shareTipEntity.getShareType() != null && shareTipEntity.getShareType() == 2) {
                            WebLauncher.open(v.getContext(),
                                    WebLauncher.buildNativeUrl("https://h5.scooter.example/device/receiveKey") + "&rid=" + shareTipEntity.getRid());
                        }
                    }
                });
                // Because every resume triggers a load, this dialog can open again each time the
                // user returns while a tip is pending.
                DeviceListHelper.showShareDialog(NoDeviceIntlActivity.this, shareTipEntity);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // Only the observer is removed here, so an earlier tip stays on screen after a
                // failed refetch.
                removeDisposable(this);
            }
        };
        new DeviceApi().getShareTip()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
        addDisposable(observer);
    }

    /**
     * The annotation delivers the event on the main thread. Each RefreshDeviceEvent starts a fresh
     * device-list request.
     */
    @Subscribe(observeOnThread = EventThread.MAIN)
    public void refreshDeviceList(RefreshDeviceEvent event) {
        checkDeviceList();
    }
}
