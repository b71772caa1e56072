/*
 * Drives login by phone: two text watchers feed the trimmed account and secret into
 * LoginViewModel. The submit button first requires consent, given either through the checkbox row
 * or through a dialog whose agree action sets the flag and continues. In password mode the request
 * runs here, then the user is saved, the push token synced and checkAccount routes the user
 * onward. In code mode the phone goes to VerifyCodeActivity instead. A LoginSuccessEvent from the
 * bus also finishes this page.
 */
package com.zy.elecyc.module.user.ui;

import annotation.Subscribe;
import base.DataBindingActivity;
import bus.EventBus;
import com.zy.elecyc.databinding.UserLoginActivityBinding;
import app.dialog.DialogHelper;
import io.reactivex.Observable;
import schedulers.RxSchedulers;
import app.session.UserManager;
import app.util.LanguageUtils;
import app.util.ToastUtils;
import login.LoginViewModel;
import app.web.WebLauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.rxbus.util.EventThread;
import com.zy.elecyc.module.user.entity.LoginSuccessEvent;
import com.zy.elecyc.module.user.entity.UserEntity;

import io.reactivex.observers.DisposableObserver;

/**
 * The binding and view-model types come from the generic parameters, but viewModel is assigned in
 * initViews.
 */
public class UserLoginActivity extends DataBindingActivity<UserLoginActivityBinding, LoginViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void initViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The view model is created before it is bound and before any listener uses it, so every
        // handler below reads this one instance.
        viewModel = new LoginViewModel();
        binding.setViewModel(viewModel);
        setTitleVisibility(View.GONE);
        binding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so " 12345 " reaches the view model as "12345".
                viewModel.onAccountChanged(s.toString().trim());
            }
        });
        binding.etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password is trimmed the same way. Clearing the field also fires this watcher
                // with an empty string.
                viewModel.onSecretChanged(s.toString().trim());
            }
        });
        setAgreementText(binding.tvAgreement);
        binding.tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // ivClearPhone clears etPhone, the account field. ivClearPassword below clears
        // etPassword, the secret field.
        binding.ivClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.etPhone.setText("");
            }
        });
        binding.ivClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.etPassword.setText("");
            }
        });
        binding.llAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the consent flag that the submit handler checks.
                viewModel.agreed.set(!viewModel.agreed.get());
            }
        });
        binding.tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without consent the dialog opens instead. Refusing changes nothing. Agreeing
                // sets the flag, so later taps skip the dialog, and then logs in straight away.
                if (viewModel.agreed.get()) {
                    login();
                } else {
                    final DialogHelper.AgreementListener listener = new DialogHelper.AgreementListener() {
                        @Override
                        public void onRefuse() {
                        }

                        @Override
                        public void onAgree() {
                            viewModel.agreed.set(true);
                            login();
                        }
                    };
                    DialogHelper.showLoginAgreementDialog(v.getContext(), listener);
                }
            }
        });
    }

    /**
     * Leaving password mode clears the password field, which sends an empty secret to the view
     * model through the watcher.
     */
    public void onClickSwitchCodeLogin(View view) {
        viewModel.passwordMode.set(false);
        binding.etPassword.setText("");
    }

    /**
     * In password mode, a null observable from loginRequest stops here before any loading
     * indicator is shown. In code mode an empty phone returns silently. Otherwise
     * VerifyCodeActivity starts with the phone, and this page stays open.
     */
    private void login() {
        if (viewModel.passwordMode.get()) {
            final Observable<UserEntity> loginRequestObservable = viewModel.loginRequest();
            if (loginRequestObservable == null) {
                return;
            }
            final DisposableObserver<UserEntity> observer = new DisposableObserver<UserEntity>() {
                @Override
                public void onNext(UserEntity user) {
                    removeDisposable(this);
                    hideLoading();
                    ToastUtils.show("登录成功");
                    // The user is saved before the push-token sync and the account check are
                    // started.
                    UserManager.saveUser(user);
                    UserManager.syncPushToken();
                    checkAccount();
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
            loginRequestObservable
                    .observeOn(RxSchedulers.mainThread())
                    .subscribe(observer);
            addDisposable(observer);
        } else {
            if (TextUtils.isEmpty(viewModel.phone.get())) {
                return;
            }
            VerifyCodeActivity.start(this, viewModel.phone.get());
        }
    }

    /**
     * The bus delivers this on the main thread, and any LoginSuccessEvent closes the page
     * whichever mode was used.
     */
    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        finish();
    }

    /**
     * Routes after a password login. True opens MainTabActivity, while false or an error opens the
     * no-device page. Every outcome then finishes this page.
     */
    private void checkAccount() {
        final DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean hasDevices) {
                if (hasDevices) {
                    Intent intent = new Intent(UserLoginActivity.this, MainTabActivity.class);
                    startActivity(intent);
                } else {
                    LanguageUtils.openNoDevicePage(UserLoginActivity.this);
                }
                finish();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed account check is treated like having no devices.
                LanguageUtils.openNoDevicePage(UserLoginActivity.this);
                finish();
            }
        };
        viewModel.requestCheckAccount()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Appends a grey prefix that contains the app name, then two link spans, to whatever text the
     * view already holds. Calling it twice therefore shows the line twice.
     */
    public static void setAgreementText(final TextView textView) {
        final Context context = textView.getContext();
        SpannableString ss = new SpannableString("已阅读并同意" + context.getString(R.string.app_name) + " ");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#979797")), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.append(ss);

        final String userAgreement = "《用户协议》";
        final String agreementUrl = WebLauncher.buildNativeUrl("https://h5.scooter.example/agreement");
        addLinkSpan(textView, userAgreement, agreementUrl);

        final String privacyPolicy = "《隐私政策》";
        final String privacyUrl = WebLauncher.buildNativeUrl("https://h5.scooter.example/privacy");
        addLinkSpan(textView, privacyPolicy, privacyUrl);

        // Without LinkMovementMethod the ClickableSpans would draw but not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps the whole title in one ClickableSpan that opens url with the TextView's own context.
     */
    private static void addLinkSpan(final TextView textView, String title, final String url) {
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebLauncher.open(textView.getContext(), url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // This runs after the default link styling, so it overrides the link colour and
                // removes the underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFFF5555"));
                ds.setUnderlineText(false);
            }
        }, 0, ss.length(), 0);
        textView.append(ss);
    }
}
