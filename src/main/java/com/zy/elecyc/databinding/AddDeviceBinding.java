package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import app.device.control.AddDeviceViewModel;

/**
 * Binding base for the add-device screen: the device number and name inputs, bound to an
 * AddDeviceViewModel.
 */
public abstract class AddDeviceBinding extends ViewDataBinding {

    public final EditText etDeviceName;
    public final EditText etDeviceNo;

    /**
     * Null until setViewModel is called.
     */
    protected AddDeviceViewModel mViewModel;

    /**
     * _localFieldCount is the number of observed fields; the subclass passes 0.
     */
    protected AddDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etDeviceName, EditText etDeviceNo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etDeviceName = etDeviceName;
        this.etDeviceNo = etDeviceNo;
    }

    public abstract void setViewModel(AddDeviceViewModel viewModel);
}
