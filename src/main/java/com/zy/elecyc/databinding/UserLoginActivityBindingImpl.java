/*
 * Keeps the login screen's views in step with a LoginViewModel through Android data binding.
 * Changes arrive in two ways: setViewModel marks the whole model dirty, and each of the five
 * observable fields registered in executeBindings reports to onFieldChange, which ORs that field's
 * bit into dirtyFlags. requestRebind then leads to executeBindings, which takes and clears the
 * flags under the object's lock, recomputes only the values whose masks meet a set bit, and
 * applies them to the views. Click listeners are small reusable objects that forward to the view
 * model and are rebound whenever the model changes.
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
import login.LoginViewModel;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class UserLoginActivityBindingImpl extends UserLoginActivityBinding {
    // views without binding expressions, mapped to their index in the bindings array
    private static final SparseIntArray sViewIds = new SparseIntArray();
    // one bit per observable (0x1-0x10), 0x20 for the view model, 0x40 for a full rebind
    private long dirtyFlags;
    /**
     * Views driven by expressions that UserLoginActivityBinding does not expose are kept privately
     * here; each is taken from its bindings-array slot in the constructor.
     */
    private final View viewDividerLeft;
    private final View viewDividerRight;
    private final ImageView ivPasswordToggle;
    private final ImageView ivAgreementCheck;
    private final LinearLayout llRoot;
    private final TextView tvGetCode;
    private final LinearLayout llAgreementCheck;
    private final TextView tvLogin;
    private final LinearLayout llPasswordInput;
    /**
     * Created lazily in executeBindings and kept for the binding's lifetime; a new view model only
     * rebinds the target, so the same listener object is installed again.
     */
    private PasswordVisibilityListener passwordVisibilityListener;
    private AgreementListener agreementListener;

    static {
        // These indices sit after slots 0 to 12, which hold the views with expressions, so
        // mapBindings is asked for 18 slots; a new id here needs a free index below that size.
        sViewIds.put(R.id.tv_back, 13);
        sViewIds.put(R.id.tv_hi, 14);
        sViewIds.put(R.id.et_phone, 15);
        sViewIds.put(R.id.ll_agreement, 16);
        sViewIds.put(R.id.tv_agreement, 17);
    }

    public UserLoginActivityBindingImpl(DataBindingComponent component, View view) {
        // mapBindings walks the inflated hierarchy and returns an 18-slot array with each view
        // found by its binding tag or by the ids in sViewIds, which the private constructor
        // unpacks.
        this(component, view, ViewDataBinding.mapBindings(component, view, 18, null, sViewIds));
    }

    private UserLoginActivityBindingImpl(DataBindingComponent component, View view, Object[] os) {
        // The 5 is the number of observables this binding can register, local ids 0 to 4 in
        // onFieldChange. Slot order here must match the parameter order of the UserLoginActivityBinding
        // constructor.
        super(component, view, 5, (EditText) os[8], (EditText) os[15], (ImageView) os[9], (ImageView) os[6],
                (LinearLayout) os[16], (TextView) os[17], (TextView) os[13], (TextView) os[14], (TextView) os[12]);
        // -1 marks every bit while fields are assigned; invalidateAll at the end replaces it with
        // the full-rebind bit 0x40, which every mask in executeBindings contains, so the first
        // pass computes and applies every value.
        this.dirtyFlags = -1L;
        // Clears the tags that mapBindings used to locate these views, leaving each view's tag
        // free for other code.
        this.etPassword.setTag(null);
        this.ivClearPassword.setTag(null);
        this.ivClearPhone.setTag(null);
        this.llRoot = (LinearLayout) os[0];
        this.llRoot.setTag(null);
        this.tvGetCode = (TextView) os[1];
        this.tvGetCode.setTag(null);
        this.ivPasswordToggle = (ImageView) os[10];
        this.ivPasswordToggle.setTag(null);
        this.ivAgreementCheck = (ImageView) os[11];
        this.ivAgreementCheck.setTag(null);
        this.viewDividerLeft = (View) os[2];
        this.viewDividerLeft.setTag(null);
        this.llAgreementCheck = (LinearLayout) os[3];
        this.llAgreementCheck.setTag(null);
        this.tvLogin = (TextView) os[4];
        this.tvLogin.setTag(null);
        this.viewDividerRight = (View) os[5];
        this.viewDividerRight.setTag(null);
        this.llPasswordInput = (LinearLayout) os[7];
        this.llPasswordInput.setTag(null);
        this.tvSubmit.setTag(null);
        // setRootTag links the root view back to this binding, which is how an existing binding is
        // found again from its view.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the writers use, so a bit set by onFieldChange on another
        // thread is seen; the answer stays true until executeBindings takes and clears the flags.
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: any finer bits already pending are redundant, because 0x40
            // is part of every recompute and apply mask.
            this.dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // localFieldId is the id given to updateRegistration in executeBindings. Each case must
        // use the same number and cast as its registration, for example 3 for password. An unknown
        // id returns false and marks nothing dirty.
        switch (localFieldId) {
            case 0:
                return onChangePhoneText((ObservableField<String>) variable, fieldId);
            case 1:
                return onChangeAgreeSelected((ObservableBoolean) variable, fieldId);
            case 2:
                return onChangeLoginMode((ObservableBoolean) variable, fieldId);
            case 3:
                return onChangePassword((ObservableField<String>) variable, fieldId);
            case 4:
                return onChangePasswordVisible((ObservableBoolean) variable, fieldId);
            default:
                return false;
        }
    }

    /**
     * ObservableField and ObservableBoolean report a new value with BR._all, so only that id sets
     * bit 0x1; returning true lets ViewDataBinding schedule a rebind, while any other id returns
     * false and marks nothing. The four handlers below follow the same pattern with bits 0x2, 0x4,
     * 0x8 and 0x10.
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

    private boolean onChangePassword(ObservableField<String> observable, int fieldId) {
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Lets generic code set the model by BR id; any id other than BR.viewModel returns false
        // and leaves the binding unchanged, and a value of another type fails the cast with
        // ClassCastException.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((LoginViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(LoginViewModel viewModel) {
        // The field is written before the dirty bit so the pass that 0x20 schedules reads the new
        // model. null is accepted: executeBindings then passes null to every updateRegistration,
        // dropping the old model's observables, and removes both click listeners.
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags in one locked step means a field change arriving while
            // this pass runs sets fresh bits and is handled by a later pass rather than lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        LoginViewModel viewModel = this.viewModel;
        ObservableField<String> phoneTextField;
        ObservableBoolean agreeSelectedField;
        ObservableBoolean loginModeField;
        ObservableField<String> passwordField;
        ObservableBoolean passwordVisibleField;
        PasswordVisibilityListener passwordVisibilityClickListener = null;
        AgreementListener agreementClickListener = null;
        int phoneClearVisibility;
        Drawable agreementDrawable = null;
        int passwordClearVisibility;
        boolean loginMode;
        int dividerLeftVisibility;
        int dividerRightVisibility;
        int loginModePasswordVisibility;
        String actionText;
        boolean getCodeEnabled;
        boolean passwordVisible;
        Drawable passwordDrawable = null;

        // 0x7f covers all seven bits; with none set, the else branch only fills placeholders and
        // no apply step below runs.
        if ((dirtyFlags & 0x7fL) != 0L) {
            // 0x61 is the phone bit with the view-model and rebind bits. For example, after only
            // phone changes the flags are 0x1: this block runs, while 0x1 & 0x62 is 0, so the
            // agreement drawable is neither recomputed nor reapplied.
            if ((dirtyFlags & 0x61L) != 0L) {
                phoneTextField = null;
                if (viewModel != null) {
                    phoneTextField = viewModel.phone;
                }
                // updateRegistration listens on the current field object at local id 0 and drops a
                // listener on any earlier one, so swapping view models moves the listener; a null
                // field just removes it.
                updateRegistration(0, phoneTextField);
                String phoneValue = phoneTextField != null ? phoneTextField.get() : null;
                // A null field, a null value and an empty string all give length 0, so the clear
                // icon is GONE; a value such as "13" makes it VISIBLE.
                boolean hasPhone = (phoneValue != null ? phoneValue.length() : 0) > 0;
                if ((dirtyFlags & 0x61L) != 0L) {
                    dirtyFlags |= hasPhone ? 262144L : 131072L;
                }
                phoneClearVisibility = hasPhone ? View.VISIBLE : View.GONE;
            } else {
                // Placeholder for definite assignment; it is not applied, because the apply step
                // tests the same 0x61 mask.
                phoneClearVisibility = 0;
            }

            if ((dirtyFlags & 0x62L) != 0L) {
                agreeSelectedField = null;
                if (viewModel != null) {
                    agreeSelectedField = viewModel.agreed;
                }
                updateRegistration(1, agreeSelectedField);
                boolean agreeSelected = agreeSelectedField != null ? agreeSelectedField.get() : false;
                if ((dirtyFlags & 0x62L) != 0L) {
                    dirtyFlags |= agreeSelected ? 1024L : 512L;
                }
                // Resolved through the image view's own context, so the drawable uses that view's
                // theme.
                agreementDrawable = AppCompatResources.getDrawable(ivAgreementCheck.getContext(),
                        agreeSelected ? R.drawable.user_login_select : R.drawable.user_login_unselect);
            }

            if ((dirtyFlags & 0x64L) != 0L) {
                loginModeField = null;
                if (viewModel != null) {
                    loginModeField = viewModel.passwordMode;
                }
                updateRegistration(2, loginModeField);
                loginMode = loginModeField != null ? loginModeField.get() : false;
                if ((dirtyFlags & 0x64L) != 0L) {
                    dirtyFlags |= loginMode
                            ? (0x100L | 0x4000L | 0x10000L | 0x100000L)
                            : (0x80L | 0x2000L | 0x8000L | 0x80000L);
                }
                // Password mode (true) shows the password row, hides the left divider with
                // INVISIBLE so it keeps its space, shows the right divider, and passes false for
                // tvGetCode and true for tvLogin to LoginViewModel.setEnabled; code mode reverses
                // each value. actionText picks one of two fixed labels for tvSubmit.
                loginModePasswordVisibility = loginMode ? View.VISIBLE : View.GONE;
                dividerLeftVisibility = loginMode ? View.INVISIBLE : View.VISIBLE;
                dividerRightVisibility = loginMode ? View.VISIBLE : View.INVISIBLE;
                getCodeEnabled = !loginMode;
                actionText = loginMode ? "\u7acb\u5373\u767b\u5f55" : "\u83b7\u53d6\u9a8c\u8bc1\u7801";
            } else {
                loginMode = false;
                loginModePasswordVisibility = 0;
                dividerLeftVisibility = 0;
                dividerRightVisibility = 0;
                getCodeEnabled = false;
                actionText = null;
            }

            // Listeners depend only on which view model is set, so they are rebound on 0x20 or
            // 0x40 and not on a field change. With a null model they stay null, and the apply step
            // removes both click listeners.
            if ((dirtyFlags & 0x60L) != 0L && viewModel != null) {
                if (this.passwordVisibilityListener == null) {
                    this.passwordVisibilityListener = new PasswordVisibilityListener();
                }
                passwordVisibilityClickListener = this.passwordVisibilityListener.bind(viewModel);
                if (this.agreementListener == null) {
                    this.agreementListener = new AgreementListener();
                }
                agreementClickListener = this.agreementListener.bind(viewModel);
            }

            if ((dirtyFlags & 0x68L) != 0L) {
                passwordField = null;
                if (viewModel != null) {
                    passwordField = viewModel.password;
                }
                // Same pattern as phone at local id 3: the password clear icon is VISIBLE only for
                // a non-empty password.
                updateRegistration(3, passwordField);
                String passwordValue = passwordField != null ? passwordField.get() : null;
                boolean hasPassword = (passwordValue != null ? passwordValue.length() : 0) > 0;
                if ((dirtyFlags & 0x68L) != 0L) {
                    dirtyFlags |= hasPassword ? 4194304L : 2097152L;
                }
                passwordClearVisibility = hasPassword ? View.VISIBLE : View.GONE;
            } else {
                passwordClearVisibility = 0;
            }

            if ((dirtyFlags & 0x70L) != 0L) {
                passwordVisibleField = null;
                if (viewModel != null) {
                    passwordVisibleField = viewModel.passwordVisible;
                }
                // Local id 4; the toggle icon is login_see when the flag is true and login_unsee
                // otherwise, and the same flag goes to LoginViewModel.setPasswordVisible for
                // etPassword.
                updateRegistration(4, passwordVisibleField);
                passwordVisible = passwordVisibleField != null ? passwordVisibleField.get() : false;
                if ((dirtyFlags & 0x70L) != 0L) {
                    dirtyFlags |= passwordVisible ? 4096L : 2048L;
                }
                passwordDrawable = AppCompatResources.getDrawable(ivPasswordToggle.getContext(),
                        passwordVisible ? R.drawable.login_see : R.drawable.login_unsee);
            } else {
                passwordVisible = false;
            }
        } else {
            phoneClearVisibility = 0;
            agreementDrawable = null;
            loginMode = false;
            loginModePasswordVisibility = 0;
            dividerLeftVisibility = 0;
            dividerRightVisibility = 0;
            getCodeEnabled = false;
            actionText = null;
            passwordVisibilityClickListener = null;
            agreementClickListener = null;
            passwordClearVisibility = 0;
            passwordVisible = false;
        }

        // Each apply block tests the same mask as the block that computed its values, so a view is
        // touched only when an input it depends on was dirty.
        if ((dirtyFlags & 0x70L) != 0L) {
            LoginViewModel.setPasswordVisible(this.etPassword, passwordVisible);
            ImageViewBindingAdapter.setImageDrawable(this.ivPasswordToggle, passwordDrawable);
        }
        if ((dirtyFlags & 0x68L) != 0L) {
            this.ivClearPassword.setVisibility(passwordClearVisibility);
        }
        if ((dirtyFlags & 0x61L) != 0L) {
            this.ivClearPhone.setVisibility(phoneClearVisibility);
        }
        if ((dirtyFlags & 0x64L) != 0L) {
            LoginViewModel.setEnabled(this.tvGetCode, getCodeEnabled);
            this.viewDividerLeft.setVisibility(dividerLeftVisibility);
            LoginViewModel.setEnabled(this.tvLogin, loginMode);
            this.viewDividerRight.setVisibility(dividerRightVisibility);
            this.llPasswordInput.setVisibility(loginModePasswordVisibility);
            TextViewBindingAdapter.setText(this.tvSubmit, actionText);
        }
        if ((dirtyFlags & 0x60L) != 0L) {
            this.ivPasswordToggle.setOnClickListener(passwordVisibilityClickListener);
            this.llAgreementCheck.setOnClickListener(agreementClickListener);
        }
        if ((dirtyFlags & 0x62L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.ivAgreementCheck, agreementDrawable);
        }
    }

    /**
     * bind swaps the target and returns null for a null model, so a listener is installed only
     * while it has a target; executeBindings calls bind only with a non-null model, which gives
     * onClick a model to call.
     */
    public static class PasswordVisibilityListener implements View.OnClickListener {
        private LoginViewModel value;

        public PasswordVisibilityListener bind(LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.value.onPasswordVisibilityClick(view);
        }
    }

    /**
     * Same shape as PasswordVisibilityListener, forwarding clicks on llAgreementCheck to
     * onAgreementClick.
     */
    public static class AgreementListener implements View.OnClickListener {
        private LoginViewModel value;

        public AgreementListener bind(LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.value.onAgreementClick(view);
        }
    }
}
