/*
 * Holds the overseas home layout's four views and a DeviceControlViewModel reference, and never
 * writes to those views. mapBindings fills four slots: the root, which also serves as the share
 * container, and three views found by id. The constructor then marks the binding dirty, and the
 * first executeBindings pass only clears the flags. setViewModel stores the model but sets no
 * dirty bit and requests no rebind.
 */
package com.zy.elecyc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zy.elecyc.R;

/**
 * Binding for the overseas home layout. No observable fields are watched and no values are
 * bound, so only view lookup and dirty-flag bookkeeping happen here.
 */
public class HomePageIntlFragmentBindingImpl extends HomePageIntlFragmentBinding {

    private static final SparseIntArray sViewIds;

    static {
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.ll_share_tip, 1);
        sViewIds.put(R.id.tv_share_tip, 2);
        sViewIds.put(R.id.tv_handle_share, 3);
    }

    public HomePageIntlFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewIds));
    }

    private HomePageIntlFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
                             Object[] bindings) {
        // A local field count of zero means this binding has no observables to register. Slot 3
        // comes before slot 2 because tv_handle_share maps to 3 and tv_share_tip maps to 2.
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[0],
                (LinearLayout) bindings[1],
                (TextView) bindings[3],
                (TextView) bindings[2]);
        this.layoutShare.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 2L is the only bit this class sets, and any non-zero value keeps hasPendingBindings
            // true until executeBindings runs.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(app.device.control.DeviceControlViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (com.zy.elecyc.BR.viewModel == variableId) {
            setViewModel((app.device.control.DeviceControlViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
