/*
 * Launch screen that picks a layout, gates SDK start-up behind a stored privacy-consent flag, then
 * routes the user after a one-second pause. onCreate reaches initSdk and startNavigation either
 * directly or from the agreement dialog's onAgree callback. startNavigation sends logged-out users
 * to login and logged-in ones through loadDeviceListAndNavigate, whose observer chooses the main
 * tabs, the no-device page or login. The international layout skips the consent check entirely.
 */
package com.zy.elecyc;

import app.dialog.DialogHelper;
import app.util.LanguageUtils;
import app.util.PreferenceUtil;
import app.web.NetworkUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zy.elecyc.module.user.entity.DeviceEntity;

import schedulers.RxSchedulers;
import repository.DeviceRepository;
import app.session.UserManager;
import io.reactivex.functions.Function;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

import base.BaseView;

public class SplashActivity extends BaseView {
    /**
     * Reset to false on every onCreate; nothing in this class sets it to true.
     */
    public static boolean started = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        started = false;
        PreferenceUtil.remove(this, "sp_renew_show_list");
        if (LanguageUtils.isInternational()) {
            setContentView(R.layout.activity_splash_intl);
        } else {
            setContentView(R.layout.activity_splash);
            // Compares two fixed, differing literals, so this is false as written and the else
            // branch shows the cd images while hiding the sy ones.
            if (TextUtils.equals("zy", "sy")){
                findViewById(R.id.iv_logo_cd).setVisibility(View.GONE);
                findViewById(R.id.iv_bottom_cd).setVisibility(View.GONE);
                findViewById(R.id.iv_logo_sy).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_bottom_sy).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.iv_logo_cd).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_bottom_cd).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_logo_sy).setVisibility(View.GONE);
                findViewById(R.id.iv_bottom_sy).setVisibility(View.GONE);
            }
            // Defaults to false, so a first launch with no stored value shows the dialog.
            final boolean isAgree = PreferenceUtil.getBoolean(this, "sp_is_agree_privacy", false);
            if (!isAgree) {
                DialogHelper.showUserAgreementDialog(this, new DialogHelper.AgreementListener() {
                    @Override
                    public void onRefuse() {
                        // Refusing ends the process without initializing the SDK or navigating.
                        System.exit(0);
                    }

                    @Override
                    public void onAgree() {
                        // Stored before initSdk so later launches take the direct path below.
                        PreferenceUtil.putBoolean(SplashActivity.this, "sp_is_agree_privacy", true);
                        AppContext.getInstance().initSdk(); // 同意隐私声明后再初始化
                        startNavigation(); // 继续执行后续逻辑
                    }
                });
                // Without this return the SDK would start before consent, and startNavigation
                // would run twice once the user agreed.
                return; // 中断后续执行，等待用户选择
            }
        }
        AppContext.getInstance().initSdk(); // 已同意，直接初始化
        startNavigation();

    }
    private void loadDeviceListAndNavigate() {
        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean hasDevice) {
                // Unregisters the observer that addSubscription tracked, before the delayed
                // navigation is posted.
                removeSubscription(this);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Never null here, because the map step always returns true or false.
                        if (hasDevice) {
                            //已绑定车辆
                            startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
                        }
                        else{
                            //未绑定车辆
                            LanguageUtils.openNoDevicePage(SplashActivity.this);
                        }
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onError(Throwable e) {
                // Any failure of the device request, even for a logged-in user, falls back to the
                // login page after the same one-second delay.
                removeSubscription(this);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LanguageUtils.openLoginPage(SplashActivity.this);
                        finish();
                    }
                }, 1000);
            }

            // Navigation is driven only by onNext and onError; a completion without a value leaves
            // the splash screen showing.
            @Override
            public void onComplete() {}
        };

        DeviceRepository deviceRepository = new DeviceRepository();
        deviceRepository.getDeviceList()
                .map(new Function<List<DeviceEntity>, Boolean>() {
                    @Override
                    public Boolean apply(List<DeviceEntity> devices) {
                        // A null or empty list maps to false and opens the no-device page; a list
                        // of two devices maps to true and opens MainTabActivity.
                        return devices != null && devices.size() > 0;
                    }
                })
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
        addSubscription(observer);
    }

    private void startNavigation() {
        NetworkUtils.init();
        if (UserManager.isLoggedIn()) {
            //已登录
            loadDeviceListAndNavigate();
        }
        else{
            //未登录
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    LanguageUtils.openLoginPage(SplashActivity.this);
                    finish();
                }
            }, 1000);
        }
    }
}
