/*
 * Abstract binding base that keeps the map container and MapView a subclass passes in as public
 * final fields. It also holds a MyLocationViewModel reference that the subclass stores through
 * setViewModel.
 */
package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.amap.api.maps.MapView;

import app.device.control.MyLocationViewModel;

public abstract class MyLocationActivityBinding extends ViewDataBinding {

    public final LinearLayout layoutMap;
    public final MapView mapView;

    protected MyLocationViewModel mViewModel;

    protected MyLocationActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout layoutMap, MapView mapView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutMap = layoutMap;
        this.mapView = mapView;
    }

    public abstract void setViewModel(MyLocationViewModel viewModel);
}
