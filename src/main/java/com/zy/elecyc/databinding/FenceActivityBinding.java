package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.amap.api.maps.MapView;

import app.device.control.FenceViewModel;

/**
 * Binding base for the fence editor: the fence name input, the back button, the bottom panel and
 * the map, bound to a FenceViewModel.
 */
public abstract class FenceActivityBinding extends ViewDataBinding {

    public final EditText etFenceName;
    public final ImageView ivBack;
    public final LinearLayout llBottom;
    /**
     * AMap's MapView needs the activity to forward its lifecycle calls, such as onCreate, onResume
     * and onDestroy.
     */
    public final MapView mapView;

    /**
     * Null until setViewModel is called.
     */
    protected FenceViewModel mViewModel;

    protected FenceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etFenceName, ImageView ivBack, LinearLayout llBottom, MapView mapView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etFenceName = etFenceName;
        this.ivBack = ivBack;
        this.llBottom = llBottom;
        this.mapView = mapView;
    }

    public abstract void setViewModel(FenceViewModel viewModel);
}
