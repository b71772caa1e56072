/*
 * Drives the international login screen from an IntlLoginViewModel, as
 * UserLoginActivityBindingImpl does, but with six observables: phone, agreed, passwordMode,
 * areaCode, passwordVisible and password at local ids 0 to 5 and flag bits 0x1 to 0x20. Field
 * changes OR their bit into dirtyFlags through onFieldChange, setViewModel sets 0x40 and
 * invalidateAll sets 0x80. executeBindings snapshots and clears the flags under the lock,
 * recomputes only the values whose mask meets a dirty bit, then applies them. Title, switch-mode
 * and button texts come from string resources, and three reusable listeners forward clicks to the
 * view model.
 */
package com.zy.elecyc.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.zy.elecyc.BR;
import com.zy.elecyc.R;

import androidx.appcompat.content.res.AppCompatResources;
import login.IntlLoginViewModel;
import login.LoginViewModel;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class UserLoginIntlActivityBindingImpl extends UserLoginIntlActivityBinding {
    // views without binding expressions, mapped to their index in the bindings array
    private static final SparseIntArray sViewIds = new SparseIntArray();
    // one bit per observable (0x1-0x20), 0x40 for the view model, 0x80 for a full rebind
    private long dirtyFlags;
    /**
     * Expression-driven views that the base class does not expose, taken from their bindings-array
     * slots in the constructor.
     */
    private final LinearLayout llRoot;
    private final TextView tvForgotPassword;
    private final ImageView ivAgreementCheck;
    private final TextView tvTitle;
    private final LinearLayout llPasswordInput;
    private final ImageView ivPasswordToggle;
    /**
     * Created lazily on the first pass that has a view model and reused afterwards; a new model
     * only rebinds their target.
     */
    private GetCodeListener getCodeListener;
    private PasswordVisibilityListener passwordVisibilityListener;
    private SwitchModeListener switchModeListener;

    static {
        // Indices 13 to 16 follow slots 0 to 12, which hold the views with expressions, so
        // mapBindings is asked for 17 slots.
        sViewIds.put(R.id.tv_back, 13);
        sViewIds.put(R.id.et_phone, 14);
        sViewIds.put(R.id.ll_agreement, 15);
        sViewIds.put(R.id.tv_agreement, 16);
    }

    public UserLoginIntlActivityBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 17, null, sViewIds));
    }

    private UserLoginIntlActivityBindingImpl(DataBindingComponent component, View view, Object[] os) {
        // 6 is the number of observables registered in executeBindings. Slots follow the base
        // constructor's parameter order, for example os[3] as tvCountryCode and os[13] as tvBack.
        super(component, view, 6, (EditText) os[6], (EditText) os[14], (ImageView) os[7], (ImageView) os[4],
                (LinearLayout) os[15], (TextView) os[16], (TextView) os[3], (TextView) os[13], (TextView) os[9],
                (TextView) os[12], (TextView) os[11]);
        // -1 is replaced at the end by invalidateAll's 0x80, which is in every mask, so the first
        // pass computes and applies everything.
        this.dirtyFlags = -1L;
        // Clears the tags that mapBindings used to locate these views, leaving each view's tag
        // free for other code.
        this.etCode.setTag(null);
        this.ivClearCode.setTag(null);
        this.ivClearPhone.setTag(null);
        this.llRoot = (LinearLayout) os[0];
        this.llRoot.setTag(null);
        this.tvForgotPassword = (TextView) os[1];
        this.tvForgotPassword.setTag(null);
        this.ivAgreementCheck = (ImageView) os[10];
        this.ivAgreementCheck.setTag(null);
        this.tvTitle = (TextView) os[2];
        this.tvTitle.setTag(null);
        this.llPasswordInput = (LinearLayout) os[5];
        this.llPasswordInput.setTag(null);
        this.ivPasswordToggle = (ImageView) os[8];
        this.ivPasswordToggle.setTag(null);
        this.tvCountryCode.setTag(null);
        this.tvSwitchMode.setTag(null);
        this.tvGetCode.setTag(null);
        this.tvLogin.setTag(null);
        // Links the root view back to this binding so the binding can be found again from its
        // view.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the writers' lock; stays true until executeBindings takes and clears the
        // flags.
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since 0x80 is in every mask and any finer pending bits add
            // nothing.
            this.dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // The ids must match those used in updateRegistration: 3 is countryCode and 5 is password,
        // unlike the ids used in UserLoginActivityBindingImpl.
        switch (localFieldId) {
            case 0:
                return onChangePhoneText((ObservableField<String>) variable, fieldId);
            case 1:
                return onChangeAgreeSelected((ObservableBoolean) variable, fieldId);
            case 2:
                return onChangeLoginMode((ObservableBoolean) variable, fieldId);
            case 3:
                return onChangeCountryCode((ObservableField<String>) variable, fieldId);
            case 4:
                return onChangePasswordVisible((ObservableBoolean) variable, fieldId);
            case 5:
                return onChangePassword((ObservableField<String>) variable, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only BR._all, which ObservableField and ObservableBoolean send on a new value, sets bit 0x1;
     * true asks ViewDataBinding for a rebind, and any other id returns false. The handlers below
     * repeat this with bits 0x2 to 0x20.
     */
    private boolean onChangePhoneText(ObservableField<String> observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAgreeSelected(ObservableBoolean observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLoginMode(ObservableBoolean observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 is tested only by the country-code block and its apply step, so an area-code change
     * leaves every other view alone.
     */
    private boolean onChangeCountryCode(ObservableField<String> observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePasswordVisible(ObservableBoolean observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Password is bit 0x20 here, so its masks are 0xe0; in UserLoginActivityBindingImpl 0x20 is
     * the view-model bit.
     */
    private boolean onChangePassword(ObservableField<String> observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any id other than BR.viewModel returns false and changes nothing; a value of another
        // type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((IntlLoginViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(IntlLoginViewModel viewModel) {
        // Written before the dirty bit so the scheduled pass reads the new model; a null model
        // drops every registration and clears the three click listeners.
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear in one locked step, so a change arriving during the pass sets
            // fresh bits for a later pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        IntlLoginViewModel viewModel = this.viewModel;
        ObservableField<String> phoneTextField;
        ObservableBoolean agreeSelectedField;
        ObservableBoolean loginModeField;
        ObservableBoolean passwordVisibleField;
        ObservableField<String> countryCodeField;
        ObservableField<String> passwordField;
        GetCodeListener getCodeClickListener = null;
        PasswordVisibilityListener passwordVisibilityClickListener = null;
        SwitchModeListener switchModeClickListener = null;
        int phoneClearVisibility;
        Drawable agreementDrawable = null;
        int loginModeForgotVisibility;
        boolean loginMode;
        String titleText;
        String switchModeLabel;
        String loginButtonText;
        String countryCodeText;
        boolean passwordVisible;
        Drawable passwordDrawable = null;
        int passwordClearVisibility;

        // 0xff covers all eight bits; when none is set the else branch only fills placeholders and
        // no apply step runs.
        if ((dirtyFlags & 0xffL) != 0L) {
            // Listeners depend only on the model, so they are rebound on 0x40 or 0x80 and only for
            // a non-null model; otherwise they stay null.
            if ((dirtyFlags & 0xc0L) != 0L && viewModel != null) {
                if (this.getCodeListener == null) {
                    this.getCodeListener = new GetCodeListener();
                }
                getCodeClickListener = this.getCodeListener.bind(viewModel);
                if (this.passwordVisibilityListener == null) {
                    this.passwordVisibilityListener = new PasswordVisibilityListener();
                }
                passwordVisibilityClickListener = this.passwordVisibilityListener.bind(viewModel);
                if (this.switchModeListener == null) {
                    this.switchModeListener = new SwitchModeListener();
                }
                switchModeClickListener = this.switchModeListener.bind(viewModel);
            }

            if ((dirtyFlags & 0xc1L) != 0L) {
                phoneTextField = null;
                if (viewModel != null) {
                    phoneTextField = viewModel.phone;
                }
                // Listens on the current phone field at local id 0 and drops any listener on an
                // earlier field; a null field just removes it.
                updateRegistration(0, phoneTextField);
                String phoneValue = phoneTextField != null ? phoneTextField.get() : null;
                // Null, a null value and "" all give length 0 and hide the phone clear icon; any
                // non-empty value shows it.
                boolean hasPhone = (phoneValue != null ? phoneValue.length() : 0) > 0;
                if ((dirtyFlags & 0xc1L) != 0L) {
                    dirtyFlags |= hasPhone ? 8388608L : 4194304L;
                }
                phoneClearVisibility = hasPhone ? View.VISIBLE : View.GONE;
            } else {
                phoneClearVisibility = 0;
            }

            if ((dirtyFlags & 0xc2L) != 0L) {
                agreeSelectedField = null;
                if (viewModel != null) {
                    agreeSelectedField = viewModel.agreed;
                }
                updateRegistration(1, agreeSelectedField);
                boolean agreeSelected = agreeSelectedField != null ? agreeSelectedField.get() : false;
                if ((dirtyFlags & 0xc2L) != 0L) {
                    dirtyFlags |= agreeSelected ? 512L : 256L;
                }
                // The drawable follows the agreed flag: user_login_select when true,
                // user_login_unselect when false or when there is no model.
                agreementDrawable = AppCompatResources.getDrawable(ivAgreementCheck.getContext(),
                        agreeSelected ? R.drawable.user_login_select : R.drawable.user_login_unselect);
            }

            // With passwordMode true, the title reads intl_login_by_password, the switch view
            // offers intl_login_by_code, the button reads intl_login_btn_password, forgot-password
            // is VISIBLE and the password row is VISIBLE; false swaps each string pair, makes
            // forgot-password INVISIBLE and sets the row GONE.
            if ((dirtyFlags & 0xc4L) != 0L) {
                loginModeField = null;
                if (viewModel != null) {
                    loginModeField = viewModel.passwordMode;
                }
                updateRegistration(2, loginModeField);
                loginMode = loginModeField != null ? loginModeField.get() : false;
                if ((dirtyFlags & 0xc4L) != 0L) {
                    dirtyFlags |= loginMode ? (0x800L | 0x2000L | 0x20000L | 0x80000L | 0x200000L) : (0x400L | 0x1000L | 0x10000L | 0x40000L | 0x100000L);
                }
                // Strings come from each target view's resources, so they follow the configuration
                // of the context that inflated the layout.
                titleText = loginMode
                        ? this.tvTitle.getResources().getString(R.string.intl_login_by_password)
                        : this.tvTitle.getResources().getString(R.string.intl_login_by_code);
                // Forgot-password belongs to password mode. INVISIBLE rather than GONE keeps its
                // space reserved, so the layout does not jump between modes.
                loginModeForgotVisibility = loginMode ? View.VISIBLE : View.INVISIBLE;
                switchModeLabel = loginMode
                        ? this.tvSwitchMode.getResources().getString(R.string.intl_login_by_code)
                        : this.tvSwitchMode.getResources().getString(R.string.intl_login_by_password);
                loginButtonText = loginMode
                        ? this.tvLogin.getResources().getString(R.string.intl_login_btn_password)
                        : this.tvLogin.getResources().getString(R.string.intl_login_btn_code);
            } else {
                loginMode = false;
                titleText = null;
                loginModeForgotVisibility = 0;
                switchModeLabel = null;
                loginButtonText = null;
            }

            if ((dirtyFlags & 0xc8L) != 0L) {
                countryCodeField = null;
                if (viewModel != null) {
                    countryCodeField = viewModel.areaCode;
                }
                updateRegistration(3, countryCodeField);
                // The text is "+" followed by the field's value, for example "+44" when areaCode
                // holds "44".
                countryCodeText = "+" + (countryCodeField != null ? countryCodeField.get() : null);
            } else {
                countryCodeText = null;
            }

            if ((dirtyFlags & 0xd0L) != 0L) {
                passwordVisibleField = null;
                if (viewModel != null) {
                    passwordVisibleField = viewModel.passwordVisible;
                }
                // Local id 4; the flag selects login_see or login_unsee for the toggle and is
                // applied to etCode below.
                updateRegistration(4, passwordVisibleField);
                passwordVisible = passwordVisibleField != null ? passwordVisibleField.get() : false;
                if ((dirtyFlags & 0xd0L) != 0L) {
                    dirtyFlags |= passwordVisible ? 32768L : 16384L;
                }
                passwordDrawable = AppCompatResources.getDrawable(ivPasswordToggle.getContext(),
                        passwordVisible ? R.drawable.login_see : R.drawable.login_unsee);
            } else {
                passwordVisible = false;
            }

            // 0xe0 is password (0x20) with the view model and rebind bits.
            if ((dirtyFlags & 0xe0L) != 0L) {
                passwordField = null;
                if (viewModel != null) {
                    passwordField = viewModel.password;
                }
                // Local id 5; the password value only controls ivClearCode, VISIBLE for a
                // non-empty value and GONE for null or empty.
                updateRegistration(5, passwordField);
                String passwordValue = passwordField != null ? passwordField.get() : null;
                boolean hasPassword = (passwordValue != null ? passwordValue.length() : 0) > 0;
                if ((dirtyFlags & 0xe0L) != 0L) {
                    dirtyFlags |= hasPassword ? 33554432L : 16777216L;
                }
                passwordClearVisibility = hasPassword ? View.VISIBLE : View.GONE;
            } else {
                passwordClearVisibility = 0;
            }
        } else {
            // Placeholders for definite assignment; the apply steps test the same masks as the
            // recompute steps, so none of these reaches a view.
            passwordVisible = false;
            loginMode = false;
            countryCodeText = null;
            phoneClearVisibility = 0;
            passwordClearVisibility = 0;
            loginModeForgotVisibility = 0;
            passwordDrawable = null;
            agreementDrawable = null;
            titleText = null;
            switchModeLabel = null;
            loginButtonText = null;
        }

        if ((dirtyFlags & 0xd0L) != 0L) {
            // etCode receives the password-visibility flag through
            // LoginViewModel.setPasswordVisible, and ivPasswordToggle receives the matching icon.
            LoginViewModel.setPasswordVisible(this.etCode, passwordVisible);
            ImageViewBindingAdapter.setImageDrawable(this.ivPasswordToggle, passwordDrawable);
        }
        if ((dirtyFlags & 0xe0L) != 0L) {
            this.ivClearCode.setVisibility(passwordClearVisibility);
        }
        if ((dirtyFlags & 0xc1L) != 0L) {
            this.ivClearPhone.setVisibility(phoneClearVisibility);
        }
        if ((dirtyFlags & 0xc4L) != 0L) {
            this.tvForgotPassword.setVisibility(loginModeForgotVisibility);
            TextViewBindingAdapter.setText(this.tvTitle, titleText);
            // Computed here from loginMode rather than in the recompute step; this is sound
            // because the block runs under the same 0xc4 mask that set loginMode.
            this.llPasswordInput.setVisibility(loginMode ? View.VISIBLE : View.GONE);
            TextViewBindingAdapter.setText(this.tvSwitchMode, switchModeLabel);
            TextViewBindingAdapter.setText(this.tvLogin, loginButtonText);
        }
        if ((dirtyFlags & 0xc2L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.ivAgreementCheck, agreementDrawable);
        }
        if ((dirtyFlags & 0xc0L) != 0L) {
            // Runs on 0x40 or 0x80; with a null model all three listeners are null, which removes
            // the click handlers from the toggle, switch-mode and get-code views.
            this.ivPasswordToggle.setOnClickListener(passwordVisibilityClickListener);
            this.tvSwitchMode.setOnClickListener(switchModeClickListener);
            this.tvGetCode.setOnClickListener(getCodeClickListener);
        }
        if ((dirtyFlags & 0xc8L) != 0L) {
            TextViewBindingAdapter.setText(this.tvCountryCode, countryCodeText);
        }
    }

    /**
     * bind returns null for a null model, so no listener is installed without a target;
     * executeBindings binds only non-null models, so onClick has a model to call.
     */
    public static class SwitchModeListener implements View.OnClickListener {
        private IntlLoginViewModel value;

        public SwitchModeListener bind(IntlLoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.value.onSwitchModeClick(view);
        }
    }

    /**
     * Same shape as SwitchModeListener, forwarding toggle clicks to onPasswordVisibilityClick.
     */
    public static class PasswordVisibilityListener implements View.OnClickListener {
        private IntlLoginViewModel value;

        public PasswordVisibilityListener bind(IntlLoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.value.onPasswordVisibilityClick(view);
        }
    }

    /**
     * Same shape again, forwarding clicks on tvGetCode to onGetCodeClick.
     */
    public static class GetCodeListener implements View.OnClickListener {
        private IntlLoginViewModel value;

        public GetCodeListener bind(IntlLoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.value.onGetCodeClick(view);
        }
    }
}
