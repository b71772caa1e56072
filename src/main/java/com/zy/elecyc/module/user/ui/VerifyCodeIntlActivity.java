/*
 * Signs a user in with an international phone number and a verification code; both phone and
 * areaCode come from intent extras and are passed together to every request. A code is requested
 * as soon as the views are bound and again whenever the send label is tapped. Each successful send
 * starts a one-second countdown in which a Handler and a Runnable share the countdown field;
 * resetCountdown cancels it and onDestroy calls it. Full input in the code view triggers login,
 * which saves the user, then checks the device list to open MainTabActivity or the no-device page,
 * posts a LoginSuccessEvent and finishes.
 */
package com.zy.elecyc.module.user.ui;

import app.util.LanguageUtils;
import app.util.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.module.user.entity.DeviceEntity;
import com.zy.elecyc.module.user.entity.LoginSuccessEvent;
import com.zy.elecyc.module.user.entity.UserEntity;
import com.zy.elecyc.module.user.widget.VerifyCodeView;

import java.util.List;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.functions.Function;
import schedulers.RxSchedulers;
import listener.SingleClickListener;
import base.DataBindingActivity;
import bus.EventBus;
import app.session.UserManager;
import repository.DeviceRepository;

/**
 * 验证码输入页（国际版），携带 phone + areaCode 参数。
 */
public class VerifyCodeIntlActivity extends DataBindingActivity {

    /**
     * Read from the intent in initView; it is null if the activity was not started through start.
     */
    private String phone;
    /**
     * Country calling code without a plus sign; the plus is added only for display, and the raw
     * value is sent with the code and login requests.
     */
    private String areaCode;
    private TextView sendView;
    private VerifyCodeView verifyCodeView;
    /**
     * Seconds left before resending is allowed; each tick shows this value and then decrements it,
     * and zero means idle.
     */
    private int countdown = 60;
    /**
     * Bound to the looper of the thread creating the activity, so countdown ticks can change
     * sendView directly.
     */
    private Handler handler = new Handler();

    public static void start(Context from, String phone, String areaCode) {
        Intent intent = new Intent(from, VerifyCodeIntlActivity.class);
        intent.putExtra("extra_phone", phone);
        // These keys must match the ones read in initView.
        intent.putExtra("extra_area_code", areaCode);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code_intl);
        setStatusBarMode(View.GONE);
    }

    @Override
    protected void initView() {
        phone = getIntent().getStringExtra("extra_phone");
        areaCode = getIntent().getStringExtra("extra_area_code");

        findViewById(R.id.tv_back).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        TextView phoneView = findViewById(R.id.tv_phone);
        // Shows the number with its prefix, e.g. areaCode "44" and phone "7000" display as "+44
        // 7000".
        phoneView.setText("+" + areaCode + " " + phone);

        sendView = findViewById(R.id.tv_send);
        verifyCodeView = findViewById(R.id.verify_code_view);

        sendView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                requestVerifyCode();
            }
        });

        // Each completed entry starts a separate login call with the current phone, code and
        // areaCode.
        verifyCodeView.setInputCompleteCallBack(new VerifyCodeView.InputCompleteCallBack() {
            @Override
            public void onInputComplete(String verifyCode) {
                loginWithCode(verifyCode);
            }
        });

        // 进页即发
        requestVerifyCode();
    }

    /**
     * Shows loading, requests a code for phone under areaCode, and on success clears the input and
     * restarts the countdown; the observer is tracked through addDisposable.
     */
    private void requestVerifyCode() {
        DisposableObserver<BaseResponse> observer = new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse result) {
                hideLoading();
                showToast(getString(R.string.intl_toast_send_success));
                verifyCodeView.clearInput();
                // Cancels any running countdown first so that two tick chains never overlap;
                // resetCountdown leaves the value at 0, hence the reassignment to 60.
                resetCountdown();
                countdown = 60;
                sendView.setEnabled(false);
                // The first tick runs immediately, so the label shows 60 at once.
                if (handler != null && countdownRunnable != null) {
                    handler.post(countdownRunnable);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the label state is left unchanged; only loading is hidden and the
                // error message is shown as a toast.
                hideLoading();
                showToast(e.getMessage());
            }
        };
        showLoading();
        new DeviceRepository()
                .sendIntlVerifyCode(phone, areaCode)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(observer);
        addDisposable(observer);
    }

    /**
     * Ticks once per second: from 60 it formats each value into the countdown string and
     * decrements it, reaching 0 after 60 ticks. The next run restores the send text and color,
     * re-enables the label and stops rescheduling.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown <= 0) {
                sendView.setText(getString(R.string.intl_verify_send));
                sendView.setTextColor(Color.parseColor("#A9A3C5"));
                sendView.setEnabled(true);
                resetCountdown();
            } else {
                // The count is passed as a String, so the format resource has to use a string
                // placeholder for it.
                sendView.setText(String.format(getString(R.string.intl_verify_countdown), String.valueOf(countdown)));
                sendView.setTextColor(Color.parseColor("#110066"));
                countdown--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Setting 0 first makes any tick that still fires take the stopping branch.
     */
    private void resetCountdown() {
        countdown = 0;
        if (handler != null && countdownRunnable != null) {
            try {
                handler.removeCallbacks(countdownRunnable);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending ticks before teardown so that the runnable does not touch views of a
        // destroyed activity.
        resetCountdown();
        super.onDestroy();
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    private void loginWithCode(String code) {
        DisposableObserver<UserEntity> observer = new DisposableObserver<UserEntity>() {
            @Override
            public void onNext(UserEntity user) {
                // Removes itself from the tracked disposables once its one result arrives.
                removeDisposable(this);
                hideLoading();
                ToastUtils.show(getString(R.string.intl_toast_login_success));
                UserManager.saveUser(user);
                // The user is stored before the device check, so login counts as done even if the
                // device query fails.
                UserManager.updateLoginState();
                // Loading was hidden above, and the device query does not show it again.
                checkDevicesAndEnter();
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
        new DeviceRepository()
                .loginByCodeIntl(phone, code, areaCode)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(observer);
        addDisposable(observer);
    }

    private void checkDevicesAndEnter() {
        // Either result leaves this page: with devices it goes to the main tabs, otherwise or on
        // error it goes to the no-device page, and each path posts LoginSuccessEvent and finishes.
        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean hasDevices) {
                removeDisposable(this);
                if (hasDevices) {
                    startActivity(new Intent(VerifyCodeIntlActivity.this, MainTabActivity.class));
                } else {
                    LanguageUtils.openNoDevicePage(VerifyCodeIntlActivity.this);
                }
                // The login event tells the pages beneath that the user is signed in.
                EventBus.getDefault().post(new LoginSuccessEvent());
                // Removes the code page from the back stack so that Back from the next page does
                // not return here.
                finish();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed device query is treated like an empty list, so a signed-in user still
                // leaves this page.
                removeDisposable(this);
                LanguageUtils.openNoDevicePage(VerifyCodeIntlActivity.this);
                EventBus.getDefault().post(new LoginSuccessEvent());
                finish();
            }
        };

        new DeviceRepository()
                .getDeviceList()
                .map(new Function<List<DeviceEntity>, Boolean>() {
                    @Override
                    public Boolean apply(List<DeviceEntity> devices) {
                        // A null or empty list gives false and a non-empty one gives true, e.g.
                        // one device maps to true; the mapped value is never null.
                        return devices != null && devices.size() > 0;
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(observer);
        addDisposable(observer);
    }
}
