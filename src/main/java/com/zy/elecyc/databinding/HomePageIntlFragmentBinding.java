/*
 * Exposes the share container, its tip row and the two texts as public final fields, plus a
 * DeviceControlViewModel reference for a subclass to set through setViewModel; it holds no binding
 * logic of its own.
 */
package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.device.control.DeviceControlViewModel;

/**
 * Binding base for the overseas home page. It exposes the share container, the tip row and their
 * two text views.
 */
public abstract class HomePageIntlFragmentBinding extends ViewDataBinding {

    public final LinearLayout layoutShare;
    public final LinearLayout layoutShareTip;
    public final TextView textHandleShare;
    public final TextView textShareTip;


    protected DeviceControlViewModel mViewModel;

    /**
     * The local field count goes to ViewDataBinding unchanged, and each view is stored as given.
     */
    protected HomePageIntlFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout layoutShare, LinearLayout layoutShareTip, TextView textHandleShare, TextView textShareTip) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutShare = layoutShare;
        this.layoutShareTip = layoutShareTip;
        this.textHandleShare = textHandleShare;
        this.textShareTip = textShareTip;
    }

    public abstract void setViewModel(DeviceControlViewModel viewModel);
}
