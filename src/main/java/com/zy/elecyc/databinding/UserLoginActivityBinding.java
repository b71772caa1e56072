/*
 * Holds the login screen's views for a binding. The constructor stores the two input fields, two
 * clear icons, the agreement row and four text views once, and passes the observed-field count on
 * to the data-binding base class. A subclass implements setViewModel to attach a LoginViewModel.
 */
package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import login.LoginViewModel;

public abstract class UserLoginActivityBinding extends ViewDataBinding {
    public final EditText etPassword;
    public final EditText etPhone;
    public final ImageView ivClearPassword;
    public final ImageView ivClearPhone;
    public final LinearLayout llAgreement;
    public final TextView tvAgreement;
    public final TextView tvBack;
    public final TextView tvHi;
    public final TextView tvSubmit;
    /**
     * Left for a subclass to assign in setViewModel; nothing in this class reads it.
     */
    protected LoginViewModel viewModel;

    protected UserLoginActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etPassword, EditText etPhone, ImageView ivClearPassword, ImageView ivClearPhone, LinearLayout llAgreement, TextView tvAgreement, TextView tvBack, TextView tvHi, TextView tvSubmit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etPassword = etPassword;
        this.etPhone = etPhone;
        this.ivClearPassword = ivClearPassword;
        this.ivClearPhone = ivClearPhone;
        this.llAgreement = llAgreement;
        this.tvAgreement = tvAgreement;
        this.tvBack = tvBack;
        this.tvHi = tvHi;
        this.tvSubmit = tvSubmit;
    }

    /**
     * A subclass implementing this stores the model in viewModel.
     */
    public abstract void setViewModel(LoginViewModel viewModel);
}
