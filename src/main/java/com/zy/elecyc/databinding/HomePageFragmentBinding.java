/*
 * Keeps the nine views that a concrete subclass passes to its constructor as public final fields,
 * together with the DeviceControlViewModel reference that the subclass stores through
 * setViewModel. No binding logic lives here; the subclass decides which views it updates.
 */
package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.amap.api.maps.MapView;
import com.google.android.flexbox.FlexboxLayout;
import com.kyleduo.switchbutton.SwitchButton;

import app.device.control.DeviceControlViewModel;

/**
 * Binding base for the home page with the ACC switch and the function grid. The local field
 * count passed up tells ViewDataBinding how many observables a subclass may register.
 */
public abstract class HomePageFragmentBinding extends ViewDataBinding {

    public final ImageView ivBack;
    public final LinearLayout layoutBottom;
    public final FlexboxLayout flexLayout;
    public final LinearLayout layoutFence;
    public final MapView mapView;
    public final SwitchButton switchEnable;
    public final TextView textFirst;
    public final TextView textSecond;
    public final TextView textThird;

    /**
     * Protected so that the subclass's setViewModel and executeBindings can read the current
     * model.
     */
    protected DeviceControlViewModel mViewModel;

    /**
     * Views are stored exactly as passed in; nothing here checks them for null.
     */
    protected HomePageFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivBack, LinearLayout layoutBottom, FlexboxLayout flexLayout, LinearLayout layoutFence, MapView mapView, SwitchButton switchEnable, TextView textFirst, TextView textSecond, TextView textThird) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.layoutBottom = layoutBottom;
        this.flexLayout = flexLayout;
        this.layoutFence = layoutFence;
        this.mapView = mapView;
        this.switchEnable = switchEnable;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.textThird = textThird;
    }

    public abstract void setViewModel(DeviceControlViewModel viewModel);
}
