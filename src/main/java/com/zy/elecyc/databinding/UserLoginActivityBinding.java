package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import login.LoginViewModel;

/**
 * Base binding for a form with two inputs, two icons, a container and four text views. It holds a
 * LoginViewModel that a subclass binds.
 */
public abstract class UserLoginActivityBinding extends ViewDataBinding {
    public final EditText nameInput;
    public final EditText valueInput;
    public final ImageView clearIcon;
    public final ImageView toggleIcon;
    public final LinearLayout formContainer;
    public final TextView titleView;
    public final TextView hintView;
    public final TextView errorView;
    public final TextView actionView;
    protected LoginViewModel viewModel;

    /**
     * _localFieldCount is passed through to ViewDataBinding and must equal the number of
     * observable ids the subclass registers.
     */
    protected UserLoginActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText nameInput, EditText valueInput, ImageView clearIcon, ImageView toggleIcon, LinearLayout formContainer, TextView titleView, TextView hintView, TextView errorView, TextView actionView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameInput = nameInput;
        this.valueInput = valueInput;
        this.clearIcon = clearIcon;
        this.toggleIcon = toggleIcon;
        this.formContainer = formContainer;
        this.titleView = titleView;
        this.hintView = hintView;
        this.errorView = errorView;
        this.actionView = actionView;
    }

    public abstract void setViewModel(LoginViewModel viewModel);
}
