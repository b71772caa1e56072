/*
 * Each of the view model's 22 observable fields is registered under its own id, and a whole-value
 * change sets that id's dirty bit. executeBindings takes and clears the flags, re-registers the
 * dirty fields through watch and updates only the views that read them. A new model or
 * invalidateAll makes the pass treat every field as dirty. In that case it also reattaches one
 * click listener per clickable view. Every read and write of the flags holds the binding's lock.
 */
package com.zy.elecyc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.amap.api.maps.MapView;
import com.google.android.flexbox.FlexboxLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.zy.elecyc.BR;
import com.zy.elecyc.R;
import com.zy.elecyc.module.user.entity.DeviceEntity;

import app.device.control.DeviceControlViewModel;

/**
 * Binds the home page layout to a DeviceControlViewModel: the device's status, last message and
 * controls through the view model's bind* adapters, and the page's clicks to its handlers.
 * Observed fields use bits 0x1 to 0x200000 (registration ids 0 to 21), 0x400000 marks a new view
 * model and 0x800000 a full refresh; either of the last two rereads every field.
 */
public class HomePageFragmentBindingImpl extends HomePageFragmentBinding {

    private static final SparseIntArray sViewIds;

    static {
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.ll_bottom, 28);
        sViewIds.put(R.id.flex_layout, 29);
        sViewIds.put(R.id.ll_fence, 30);
        sViewIds.put(R.id.map_view, 31);
        sViewIds.put(R.id.tv_first, 32);
        sViewIds.put(R.id.tv_second, 33);
        // Views without a binding expression are found by id into slots 28 to 34; e.g. the map
        // view lands in slot 31 and is handed to the base constructor.
        sViewIds.put(R.id.tv_third, 34);
    }

    /**
     * Both bits sit above the 22 field bits 0x1 to 0x200000, so no field id can set them.
     */
    private static final long VIEW_MODEL = 0x400000L;
    private static final long ALL = 0x800000L;

    private final RelativeLayout rootLayout;
    private final LinearLayout layoutDeviceSwitch;
    private final TextView textDeviceName;
    private final FrameLayout layoutMessage;
    private final ImageView imageBell;
    private final View viewNewMessage;
    private final ImageView imageStatus;
    private final ImageView imageSignal;
    private final TextView textVoltage;
    private final TextView textBluetooth;
    private final TextView textAddress;
    private final TextView textGpsTime;
    private final TextView textDistance;
    private final LinearLayout layoutLastMessage;
    private final TextView textMessageContent;
    private final TextView textMessageTime;
    private final TextView textLock;
    private final TextView textFindCar;
    private final TextView textSeat;
    private final TextView textLocation;
    private final TextView textFence;
    private final TextView textTrack;
    private final TextView textSetting;
    private final LinearLayout layoutFault;
    private final LinearLayout layoutRenew;
    private final TextView textRenew;

    /**
     * One listener per clickable view, built on the first model bind and reused afterwards. The
     * array index equals the position in the views array of executeBindings, and that index
     * selects the handler.
     */
    private ClickListenerImpl[] clickListeners;

    public HomePageFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 35 slots: 0 is the root, 1 to 27 the views with binding expressions and 28 to 34 the
        // views found through sViewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 35, null, sViewIds));
    }

    private HomePageFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 22 matches the field ids 0 to 21 used by watch and onFieldChange. The views passed here
        // come from slots 3 and 20 and from the id-found slots 28 to 34.
        super(bindingComponent, root, 22,
                (ImageView) bindings[3],
                (LinearLayout) bindings[28],
                (FlexboxLayout) bindings[29],
                (LinearLayout) bindings[30],
                (MapView) bindings[31],
                (SwitchButton) bindings[20],
                (TextView) bindings[32],
                (TextView) bindings[33],
                (TextView) bindings[34]);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.layoutDeviceSwitch = (LinearLayout) bindings[1];
        this.textDeviceName = (TextView) bindings[2];
        this.layoutMessage = (FrameLayout) bindings[4];
        this.imageBell = (ImageView) bindings[5];
        this.viewNewMessage = (View) bindings[6];
        this.imageStatus = (ImageView) bindings[7];
        this.imageSignal = (ImageView) bindings[8];
        this.textVoltage = (TextView) bindings[9];
        this.textBluetooth = (TextView) bindings[10];
        this.textAddress = (TextView) bindings[11];
        this.textGpsTime = (TextView) bindings[12];
        this.textDistance = (TextView) bindings[13];
        this.layoutLastMessage = (LinearLayout) bindings[14];
        this.textMessageContent = (TextView) bindings[15];
        this.textMessageTime = (TextView) bindings[16];
        this.textLock = (TextView) bindings[17];
        this.textFindCar = (TextView) bindings[18];
        this.textSeat = (TextView) bindings[19];
        this.textLocation = (TextView) bindings[21];
        this.textFence = (TextView) bindings[22];
        this.textTrack = (TextView) bindings[23];
        this.textSetting = (TextView) bindings[24];
        this.layoutFault = (LinearLayout) bindings[25];
        this.layoutRenew = (LinearLayout) bindings[26];
        this.textRenew = (TextView) bindings[27];
        // Tags are cleared on slots 0 to 27, the views with binding expressions; the null check
        // skips any slot the layout left empty.
        for (int i = 0; i <= 27; i++) {
            if (bindings[i] != null) {
                ((View) bindings[i]).setTag(null);
            }
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are replaced with ALL, so the next pass treats every field as dirty and
            // rebinds the click listeners.
            mDirtyFlags = ALL;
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
        if (BR.viewModel == variableId) {
            setViewModel((DeviceControlViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(DeviceControlViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // With the rebind request, this bit makes the next pass register all 22 ids against
            // the new model's fields.
            mDirtyFlags |= VIEW_MODEL;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a change of the whole value (BR._all) marks the field dirty.
        if (localFieldId >= 0 && localFieldId < 22 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    /**
     * Re-registers the field under its id when it or the view model changed, and reports whether
     * the views that read it must be set again.
     */
    private boolean watch(long dirty, int localFieldId, Observable field) {
        // With dirty 0x80 only id 7 passes this test; with dirty -1 after a model change every id
        // passes.
        if ((dirty & (1L << localFieldId)) != 0) {
            // Registering again under the same id points the listener at the current model's
            // field, or at none when the field is null.
            updateRegistration(localFieldId, field);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The flags are taken and cleared under the lock, so a change made during this pass
            // sets bits for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        DeviceControlViewModel vm = mViewModel;
        boolean modelChanged = (dirtyFlags & (VIEW_MODEL | ALL)) != 0;
        // -1 has all 64 bits set, so every watch call below reports a change.
        long dirty = modelChanged ? -1L : dirtyFlags;
        // A pass with no flags leaves every view and listener as it is.
        if (dirty == 0) {
            return;
        }
        boolean deviceNameChanged = watch(dirty, 0, vm != null ? vm.deviceName : null);
        boolean messageTypeChanged = watch(dirty, 1, vm != null ? vm.lastMessageType : null);
        boolean newMessageChanged = watch(dirty, 2, vm != null ? vm.hasNewMessage : null);
        boolean bluetoothChanged = watch(dirty, 3, vm != null ? vm.bluetoothConnected : null);
        boolean cloudChanged = watch(dirty, 4, vm != null ? vm.cloudControl : null);
        boolean propertyChanged = watch(dirty, 5, vm != null ? vm.property : null);
        boolean signalChanged = watch(dirty, 6, vm != null ? vm.signalLevel : null);
        boolean voltageChanged = watch(dirty, 7, vm != null ? vm.voltage : null);
        boolean bluetoothNameChanged = watch(dirty, 8, vm != null ? vm.bluetoothName : null);
        boolean addressChanged = watch(dirty, 9, vm != null ? vm.address : null);
        boolean gpsTimeChanged = watch(dirty, 10, vm != null ? vm.gpsTime : null);
        boolean distanceChanged = watch(dirty, 11, vm != null ? vm.distance : null);
        boolean contentChanged = watch(dirty, 12, vm != null ? vm.lastMessageContent : null);
        boolean timeChanged = watch(dirty, 13, vm != null ? vm.lastMessageTime : null);
        boolean lockedChanged = watch(dirty, 14, vm != null ? vm.locked : null);
        boolean expiredChanged = watch(dirty, 15, vm != null ? vm.expired : null);
        boolean openSeatChanged = watch(dirty, 16, vm != null ? vm.openSeat : null);
        boolean fenceChanged = watch(dirty, 17, vm != null ? vm.fenceEnabled : null);
        boolean trackChanged = watch(dirty, 18, vm != null ? vm.trackEnabled : null);
        boolean settingChanged = watch(dirty, 19, vm != null ? vm.settingEnabled : null);
        boolean faultChanged = watch(dirty, 20, vm != null ? vm.hasFault : null);
        boolean renewChanged = watch(dirty, 21, vm != null ? vm.renewDaysLeft : null);

        // These are read once for the blocks below; both are false when there is no model.
        boolean expired = vm != null && vm.expired.get();
        boolean cloudControl = vm != null && vm.cloudControl.get();
        if (deviceNameChanged) {
            TextViewBindingAdapter.setText(textDeviceName, vm != null ? vm.deviceName.get() : null);
        }
        if (messageTypeChanged) {
            // Without a model, the bell is bound with message type 0.
            DeviceControlViewModel.bindBellIcon(imageBell, vm != null ? vm.lastMessageType.get() : 0);
        }
        if (newMessageChanged) {
            viewNewMessage.setVisibility(vm != null && vm.hasNewMessage.get() ? View.VISIBLE : View.GONE);
        }
        // The car shows online while it is reachable over Bluetooth or over 4G.
        if ((bluetoothChanged || cloudChanged || propertyChanged) && vm != null) {
            DeviceEntity.PropertyEntity property = vm.property.get();
            // The status icon depends on three fields, so a change to any of them redraws it; e.g.
            // Bluetooth disconnected with cloudControl true still passes true.
            DeviceControlViewModel.bindStatusIcon(imageStatus, vm.buildStatusIcon(vm.bluetoothConnected.get() || cloudControl, property));
        }
        // Without 4G the plain signal icon shows instead of the bars.
        if (cloudChanged || signalChanged) {
            // cloudControl is false whenever vm is null, so vm is dereferenced only when present;
            // otherwise null goes to bindSignalIcon.
            DeviceControlViewModel.bindSignalIcon(imageSignal, cloudControl ? Integer.valueOf(vm.signalLevel.get()) : null);
        }
        if (voltageChanged) {
            String voltage = vm != null ? vm.voltage.get() : null;
            // A missing or empty voltage shows "--V"; e.g. "12.6" shows "12.6V".
            TextViewBindingAdapter.setText(textVoltage, voltage == null || voltage.length() == 0 ? "--V" : voltage + "V");
        }
        if (bluetoothNameChanged) {
            TextViewBindingAdapter.setText(textBluetooth, vm != null ? vm.bluetoothName.get() : null);
        }
        if (addressChanged) {
            TextViewBindingAdapter.setText(textAddress, vm != null ? vm.address.get() : null);
        }
        if (gpsTimeChanged) {
            TextViewBindingAdapter.setText(textGpsTime, vm != null ? vm.gpsTime.get() : null);
        }
        if (distanceChanged) {
            // Without a model this shows "0km".
            TextViewBindingAdapter.setText(textDistance, (vm != null ? vm.distance.get() : "0") + "km");
        }
        if (contentChanged) {
            DeviceControlViewModel.bindText(textMessageContent, vm != null ? vm.lastMessageContent.get() : null);
        }
        if (timeChanged) {
            TextViewBindingAdapter.setText(textMessageTime, vm != null ? vm.lastMessageTime.get() : null);
        }
        if (lockedChanged) {
            // Without a model, the lock shows its locked text and selected state.
            textLock.setText(vm == null || vm.locked.get() ? R.string.home_locked : R.string.home_unlocked);
            textLock.setSelected(vm == null || vm.locked.get());
        }
        if (expiredChanged) {
            // Runs only when expired changes; the fence and track buttons below are refreshed on
            // the same change.
            DeviceControlViewModel.bindEnabled(textLock, expired);
            DeviceControlViewModel.bindEnabled(textFindCar, expired);
            DeviceControlViewModel.bindEnabled(textSeat, expired);
            DeviceControlViewModel.bindEnabled(switchEnable, expired);
        }
        if (openSeatChanged) {
            textSeat.setVisibility(vm != null && vm.openSeat.get() ? View.VISIBLE : View.GONE);
        }
        if (fenceChanged || expiredChanged) {
            // Recomputed when either the fence flag or expired changes, since the value combines
            // both; without a model the argument is true.
            DeviceControlViewModel.bindEnabled(textFence, vm == null || !vm.fenceEnabled.get() || expired);
        }
        if (trackChanged || expiredChanged) {
            DeviceControlViewModel.bindEnabled(textTrack, vm == null || !vm.trackEnabled.get() || expired);
        }
        if (settingChanged) {
            // Depends on the setting flag alone, so a change of expired leaves it untouched.
            DeviceControlViewModel.bindEnabled(textSetting, vm == null || !vm.settingEnabled.get());
        }
        if (faultChanged) {
            layoutFault.setVisibility(vm != null && vm.hasFault.get() ? View.VISIBLE : View.GONE);
        }
        if (renewChanged) {
            // Without a model 365 is used, which keeps the row hidden. With 15 days the row shows
            // and with 16 it hides, and the text is formatted with the count either way.
            int days = vm != null ? vm.renewDaysLeft.get() : 365;
            layoutRenew.setVisibility(days <= 15 ? View.VISIBLE : View.GONE);
            textRenew.setText(textRenew.getResources().getString(R.string.home_renew_days, days));
        }
        if (modelChanged) {
            // Only a new model or a full refresh reaches here. The array order fixes each
            // listener's index: ivBack at index 1 goes to onDeviceListClick, and layoutMessage (2)
            // and layoutLastMessage (3) both reach onMessageClick.
            View[] views = {layoutDeviceSwitch, ivBack, layoutMessage, layoutLastMessage, textLock, textFindCar,
                    textSeat, textLocation, textFence, textTrack, textSetting, layoutFault, layoutRenew};
            if (clickListeners == null) {
                clickListeners = new ClickListenerImpl[views.length];
                for (int i = 0; i < views.length; i++) {
                    clickListeners[i] = new ClickListenerImpl(i);
                }
            }
            for (int i = 0; i < views.length; i++) {
                // A null model makes setValue return null, which removes every listener.
                views[i].setOnClickListener(clickListeners[i].setValue(vm));
            }
        }
    }

    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with ALL.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Forwards a click to the view model's handler for the view at its index; setValue returns
     * null for a null model, which clears the listener.
     */
    public static class ClickListenerImpl implements View.OnClickListener {
        private final int index;
        /**
         * The model is swapped on each rebind while the index stays fixed.
         */
        private DeviceControlViewModel value;

        ClickListenerImpl(int index) {
            this.index = index;
        }

        public ClickListenerImpl setValue(DeviceControlViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Indexes follow the views array in executeBindings, and 2 and 3 share one handler; an
            // index outside 0 to 12 does nothing.
            switch (index) {
                case 0:
                    value.onDeviceSwitchClick(view);
                    break;
                case 1:
                    value.onDeviceListClick(view);
                    break;
                case 2:
                case 3:
                    value.onMessageClick(view);
                    break;
                case 4:
                    value.onLockClick(view);
                    break;
                case 5:
                    value.onFindCarClick(view);
                    break;
                case 6:
                    value.onSeatClick(view);
                    break;
                case 7:
                    value.onLocationClick(view);
                    break;
                case 8:
                    value.onFenceClick(view);
                    break;
                case 9:
                    value.onTrackClick(view);
                    break;
                case 10:
                    value.onSetUpClick(view);
                    break;
                case 11:
                    value.onCheckClick(view);
                    break;
                case 12:
                    value.onRenewClick(view);
                    break;
            }
        }
    }
}
