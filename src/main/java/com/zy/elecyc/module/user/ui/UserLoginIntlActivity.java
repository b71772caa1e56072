/*
 * Drives the international login page: trimmed account and code-field text feed
 * IntlLoginViewModel, and an area code can be picked on ChooseAreaCodeActivity. The picked code
 * comes back through onActivityResult and is stored in the view model. Login waits for the consent
 * flag or the agreement dialog. Code mode hands the phone and area code to
 * LanguageUtils.toVerifyCode. After a successful password login the user is saved, the push token
 * synced and the account checked. A LoginSuccessEvent from the bus finishes the page.
 */
package com.zy.elecyc.module.user.ui;

import annotation.Subscribe;
import base.DataBindingActivity;
import bus.EventBus;
import com.zy.elecyc.databinding.UserLoginIntlActivityBinding;
import app.dialog.DialogHelper;
import listener.SingleClickListener;
import io.reactivex.Observable;
import schedulers.RxSchedulers;
import app.session.UserManager;
import app.util.LanguageUtils;
import app.util.ToastUtils;
import login.IntlLoginViewModel;
import app.web.WebLauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.rxbus.util.EventThread;
import com.zy.elecyc.module.user.entity.LoginSuccessEvent;
import com.zy.elecyc.module.user.entity.UserEntity;

import io.reactivex.observers.DisposableObserver;

/**
 * 海外版登录页，支持密码登录，并可切换到验证码登录。
 * 登录成功后检查账号，根据结果进入 {@link MainTabActivity} 或其他页面。
 */
public class UserLoginIntlActivity extends DataBindingActivity<UserLoginIntlActivityBinding, IntlLoginViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_intl_activity);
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
        setTitleVisibility(View.GONE);
        // The view model must exist before the watchers and click handlers below can use it, and
        // binding it lets the layout read this same instance.
        viewModel = new IntlLoginViewModel();
        binding.setViewModel(viewModel);

        binding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                viewModel.onAccountChanged(s.toString().trim());
            }
        });

        binding.etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // etCode is the secret field: its trimmed text goes to onSecretChanged, and
                // onClickSwitchCodeLogin clears it.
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

        binding.ivClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.etPhone.setText("");
            }
        });

        binding.ivClearCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.etCode.setText("");
            }
        });

        binding.llAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the consent flag that the login button checks.
                viewModel.agreed.set(!viewModel.agreed.get());
            }
        });

        binding.tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing in the dialog changes nothing. Agreeing sets the flag for later taps
                // and continues into login at once.
                if (viewModel.agreed.get()) {
                    login();
                } else {
                    DialogHelper.AgreementListener listener = new DialogHelper.AgreementListener() {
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

        binding.tvCountryCode.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Intent intent = new Intent(v.getContext(), ChooseAreaCodeActivity.class);
                // Request code 1001 links this launch to the check in onActivityResult, so both
                // must change together.
                startActivityForResult(intent, 1001);
            }
        });

        // setPaintFlags replaces the view's flags, so anti-aliasing is listed next to the
        // underline to keep it.
        binding.tvSwitchMode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.tvGetCode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1001 is handled. A cancelled picker or an empty
        // extra_area_code leaves the current area code unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String code = data.getStringExtra("extra_area_code");
            if (!TextUtils.isEmpty(code)) {
                viewModel.setAreaCode(code);
            }
        }
    }

    /**
     * Leaving password mode clears etCode, which sends an empty secret to the view model through
     * its watcher.
     */
    public void onClickSwitchCodeLogin(View view) {
        viewModel.passwordMode.set(false);
        binding.etCode.setText("");
    }

    /**
     * In password mode, a null observable from loginRequest returns before any loading indicator
     * is shown. Otherwise the loading indicator stays up until the observer hides it in onNext or
     * onError.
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
                    ToastUtils.show(getString(R.string.intl_toast_login_success));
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
            // An empty phone stops code login silently, with no message.
            if (TextUtils.isEmpty(viewModel.phone.get())) {
                return;
            }
            // The current area code goes along with the phone, so a code picked earlier on the
            // area-code screen reaches the verification step.
            LanguageUtils.toVerifyCode(UserLoginIntlActivity.this, viewModel.phone.get(), viewModel.areaCode.get());
        }
    }

    /**
     * The annotation delivers the event on the main thread, and any LoginSuccessEvent closes the
     * page whichever mode was used.
     */
    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        finish();
    }

    /**
     * True opens MainTabActivity, and false opens the no-device page. This page finishes in both
     * cases.
     */
    private void checkAccount() {
        final DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean hasDevices) {
                if (hasDevices) {
                    Intent intent = new Intent(UserLoginIntlActivity.this, MainTabActivity.class);
                    startActivity(intent);
                } else {
                    LanguageUtils.openNoDevicePage(UserLoginIntlActivity.this);
                }
                finish();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // An error also opens the no-device page, the same route as having no devices.
                LanguageUtils.openNoDevicePage(UserLoginIntlActivity.this);
                finish();
            }
        };
        viewModel.requestCheckAccount()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Appends only the two localized link titles, with no prefix or separator between them, after
     * any text the view already holds.
     */
    public static void setAgreementText(final TextView textView) {
        final Context context = textView.getContext();
        final String userAgreement = context.getString(R.string.intl_login_user_agreement);
        addLinkSpan(textView, userAgreement, WebLauncher.buildNativeUrl("https://h5.scooter.example/agreement"));

        final String privacyPolicy = context.getString(R.string.intl_login_user_privacy);
        addLinkSpan(textView, privacyPolicy, WebLauncher.buildNativeUrl("https://h5.scooter.example/privacy"));

        // Without LinkMovementMethod the appended ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The whole title becomes one ClickableSpan that opens url with the TextView's context.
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
                super.updateDrawState(ds);
                // The colour is set after the default link styling runs, so it overrides it, and
                // the underline is removed.
                ds.setColor(Color.parseColor("#FF110066"));
                ds.setUnderlineText(false);
            }
        }, 0, ss.length(), 0);
        textView.append(ss);
    }

}
