/*
 * Declares the public view references and the protected view model that the international login
 * screen's binding fills in, leaving setViewModel to the subclass.
 * UserLoginIntlActivityBindingImpl passes the views found by mapBindings to the constructor, and
 * ViewDataBinding receives the count of observables that the subclass registers.
 */
package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import login.IntlLoginViewModel;

public abstract class UserLoginIntlActivityBinding extends ViewDataBinding {

    public final EditText etCode;
    public final EditText etPhone;
    public final ImageView ivClearCode;
    public final ImageView ivClearPhone;
    public final LinearLayout llAgreement;
    public final TextView tvAgreement;
    public final TextView tvBack;
    public final TextView tvCountryCode;
    public final TextView tvGetCode;
    public final TextView tvLogin;
    public final TextView tvSwitchMode;

    protected IntlLoginViewModel viewModel;

    /**
     * Parameter order differs from field order, with tvCountryCode before tvBack; the subclass
     * must pass its bindings-array slots in exactly this order, since same-typed views in the
     * wrong place still compile.
     */
    protected UserLoginIntlActivityBinding(Object context, View view, int count, EditText etCode, EditText etPhone, ImageView ivClearCode,
                                     ImageView ivClearPhone, LinearLayout llAgreement, TextView tvAgreement, TextView tvCountryCode,
                                     TextView tvBack, TextView tvSwitchMode, TextView tvGetCode, TextView tvLogin) {
        super(context, view, count);
        this.etCode = etCode;
        this.etPhone = etPhone;
        this.ivClearCode = ivClearCode;
        this.ivClearPhone = ivClearPhone;
        this.llAgreement = llAgreement;
        this.tvAgreement = tvAgreement;
        this.tvCountryCode = tvCountryCode;
        this.tvBack = tvBack;
        this.tvSwitchMode = tvSwitchMode;
        this.tvGetCode = tvGetCode;
        this.tvLogin = tvLogin;
    }
    public abstract void setViewModel(IntlLoginViewModel viewModel);
}
