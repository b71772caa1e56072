/*
 * Signs a user in with a phone number and a verification code, where the number comes from the
 * "extra_phone" intent extra. A code is requested as soon as the views are bound and again
 * whenever the send label is tapped. Each successful send starts a once-per-second countdown; a
 * Handler and a Runnable share the countdown field and keep the label disabled until it runs out.
 * When the code view reports full input, login runs: the user is saved, then a device-list query
 * chooses between MainTabActivity and the no-device page, and the page posts a LoginSuccessEvent
 * and finishes.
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
 * 验证码输入页，携带 phone 参数。
 */
public class VerifyCodeActivity extends DataBindingActivity {

    /**
     * Filled from the intent in initView and sent with both the code request and the login
     * request; it is null if the activity was started without the extra.
     */
    private String phone;
    private TextView sendView;
    private VerifyCodeView verifyCodeView;
    /**
     * Seconds left before resending is allowed. Each tick shows this value and then decrements it;
     * zero means no countdown is running.
     */
    private int countdown = 60;
    /**
     * Created during field initialization, so it is bound to the looper of the thread building the
     * activity. Ticks therefore run on that thread and may update sendView directly.
     */
    private Handler handler = new Handler();

    public static void start(Context from, String phone) {
        Intent intent = new Intent(from, VerifyCodeActivity.class);
        // The key must match the one read in initView, or phone stays null.
        intent.putExtra("extra_phone", phone);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        setStatusBarMode(View.GONE);
    }

    @Override
    protected void initView() {
        phone = getIntent().getStringExtra("extra_phone");

        findViewById(R.id.tv_back).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        TextView phoneView = findViewById(R.id.tv_phone);
        phoneView.setText(phone);

        sendView = findViewById(R.id.tv_send);
        verifyCodeView = findViewById(R.id.verify_code_view);

        sendView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                requestVerifyCode();
            }
        });

        // Every completed entry starts its own login request, so correcting the code and
        // completing it again sends a new login.
        verifyCodeView.setInputCompleteCallBack(new VerifyCodeView.InputCompleteCallBack() {
            @Override
            public void onInputComplete(String verifyCode) {
                loginWithCode(verifyCode);
            }
        });

        // 进页面即发送验证码
        requestVerifyCode();
    }

    /**
     * Shows loading, asks the repository to send a code to phone, and on success restarts the
     * countdown. The observer is registered through addDisposable so the base activity can track
     * it.
     */
    private void requestVerifyCode() {
        DisposableObserver<BaseResponse> observer = new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse result) {
                hideLoading();
                showToast("发送成功");
                // Clears any digits already entered so that a code from an earlier send is not
                // submitted.
                verifyCodeView.clearInput();
                // Removes any pending tick before restarting; otherwise an old tick and the new
                // post would both run and the count would drop twice per second. Because
                // resetCountdown sets the value to 0, it is set back to 60 on the next line.
                resetCountdown();
                countdown = 60;
                sendView.setEnabled(false);
                if (handler != null && countdownRunnable != null) {
                    // post runs the first tick at once, so the label shows 60 right away instead
                    // of one second later.
                    handler.post(countdownRunnable);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // After a failure the label keeps its current state; loading is hidden and the
                // error message is shown as a toast.
                hideLoading();
                showToast(e.getMessage());
            }
        };
        showLoading();
        new DeviceRepository()
            .sendVerifyCode(phone)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(observer);
        addDisposable(observer);
    }

    /**
     * Runs once per second, rescheduling itself until the count is used up. Trace: from 60 it
     * shows "60s…" and sets 59, then continues down to "1s…" and 0; the following run takes the
     * first branch, restores the label and enables it, so sending becomes possible again about 60
     * seconds after success.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown <= 0) {
                sendView.setText("发送验证码");
                sendView.setTextColor(getResources().getColor(R.color.theme));
                sendView.setEnabled(true);
                // No repost is pending at this point, so this only leaves countdown at 0.
                resetCountdown();
            } else {
                sendView.setText(countdown + "s后可重新获取验证码");
                sendView.setTextColor(Color.parseColor("#9A9A9A"));
                countdown--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Zeroing the count first means any tick that still runs takes the restore branch instead of
     * rescheduling itself.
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
        // Stops the self-posting runnable before teardown so that it does not keep updating views
        // of a destroyed activity.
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
                // The observer drops itself from the tracked set once its single result has
                // arrived.
                removeDisposable(this);
                hideLoading();
                ToastUtils.show("登录成功");
                UserManager.saveUser(user);
                // The user is saved and the login state updated before the device query starts, so
                // the session is recorded even if that query later fails.
                UserManager.updateLoginState();
                // 根据是否有设备决定跳转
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
                .loginByCode(phone, code)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(observer);
        addDisposable(observer);
    }

    /**
     * 只检查设备列表是否非空
     * - 有设备 → MainTabActivity
     * - 无设备 → 无设备页面
     */
    private void checkDevicesAndEnter() {
        // No loading indicator is shown for this query; the indicator from login was already
        // hidden in onNext.
        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean hasDevices) {
                removeDisposable(this);
                if (hasDevices) {
                    startActivity(new Intent(VerifyCodeActivity.this, MainTabActivity.class));
                } else {
                    LanguageUtils.openNoDevicePage(VerifyCodeActivity.this);
                }
                // The login event tells the pages beneath that the user is signed in.
                EventBus.getDefault().post(new LoginSuccessEvent());
                // Finishing removes this page from the back stack, so Back from the next page does
                // not return to code entry.
                finish();
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Throwable e) {
                // 查询设备列表失败，按无设备处理
                removeDisposable(this);
                LanguageUtils.openNoDevicePage(VerifyCodeActivity.this);
                EventBus.getDefault().post(new LoginSuccessEvent());
                finish();
            }
        };

        new DeviceRepository()
                .getDeviceList()
                .map(new Function<List<DeviceEntity>, Boolean>() {
                    @Override
                    public Boolean apply(List<DeviceEntity> devices) {
                        // A null list and an empty list both count as no devices. For example, a
                        // list of 2 maps to true and [] maps to false, so map never emits null and
                        // unboxing hasDevices cannot fail.
                        return devices != null && devices.size() > 0;
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(observer);
        addDisposable(observer);
    }
}
