/*
 * Maps the layout's views into slots, hands the two inputs to the base class and schedules a first
 * binding pass. setViewModel stores the model and flags it, and executeBindings later points the
 * submit view's click listener at that model. No field is observed, so only a new model or
 * invalidateAll leads to a rebind.
 */
package com.zy.elecyc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zy.elecyc.BR;
import com.zy.elecyc.R;

import app.device.control.AddDeviceViewModel;

/**
 * Binds the add-device layout: the two inputs are looked up by id and the submit button calls the
 * view model. Dirty bits: 0x1 view model, 0x2 full refresh.
 */
public class AddDeviceBindingImpl extends AddDeviceBinding {

    private static final SparseIntArray sViewIds;

    static {
        sViewIds = new SparseIntArray();
        // The inputs are found by id into slots 2 and 3; the root and the submit view fill slots 0
        // and 1 of the four.
        sViewIds.put(R.id.et_device_no, 2);
        sViewIds.put(R.id.et_device_name, 3);
    }

    private final LinearLayout rootLayout;
    private final TextView textSubmit;
    private SubmitClickListener submitClickListener;

    public AddDeviceBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewIds));
    }

    private AddDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 holds the name and slot 2 the number, matching the base constructor's order of
        // name before number.
        super(bindingComponent, root, 0, (EditText) bindings[3], (EditText) bindings[2]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textSubmit = (TextView) bindings[1];
        this.textSubmit.setTag(null);
        setRootTag(root);
        // This sets the refresh bit, so a first pass runs even before any model is set, and it
        // attaches a null listener then.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are replaced rather than combined, because bit 0x2 alone already makes
            // executeBindings do all its work.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other variable id is refused by returning false.
        if (BR.viewModel == variableId) {
            setViewModel((AddDeviceViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(AddDeviceViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AddDeviceViewModel viewModel = mViewModel;
        SubmitClickListener submitListener = null;
        // Mask 0x3 catches both bits, e.g. 0x1 after setViewModel or 0x2 after invalidateAll. The
        // listener object is made once and reused, with only its model swapped.
        if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
            if (submitClickListener == null) {
                submitClickListener = new SubmitClickListener();
            }
            submitListener = submitClickListener.setValue(viewModel);
        }
        // With a null model this passes null, which removes the submit click listener.
        if ((dirtyFlags & 0x3L) != 0) {
            this.textSubmit.setOnClickListener(submitListener);
        }
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static class SubmitClickListener implements View.OnClickListener {
        private AddDeviceViewModel value;

        public SubmitClickListener setValue(AddDeviceViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Reached only while a model is set, because a null model makes executeBindings attach
            // no listener.
            value.onSubmitClick(view);
        }
    }
}
