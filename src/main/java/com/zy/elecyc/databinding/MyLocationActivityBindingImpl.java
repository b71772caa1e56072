/*
 * Binds a MyLocationViewModel to the location screen. It finds the layout's views once, watches
 * seven observable fields of the model, and copies their current values into text views, two image
 * views, the map and a click listener. Each change listener only ORs a bit into dirtyFlags and
 * returns true so the base class schedules a rebind. executeBindings later takes and clears those
 * bits under the lock and updates only the views whose bits are set. setViewModel and
 * invalidateAll set the two high bits that every view's mask includes, so either one makes all
 * fields be registered and reread.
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
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zy.elecyc.R;

import app.device.control.MyLocationViewModel;
import app.device.control.TrajectoryViewModel;

public class MyLocationActivityBindingImpl extends MyLocationActivityBinding {
    /**
     * Maps a layout id to a binding slot for a view found by id rather than by binding tag; only
     * ll_bottom is listed, and it goes into slot 9.
     */
    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();

    static {
        VIEW_ID_MAP.put(R.id.ll_bottom, 9);
    }

    private final RelativeLayout rootLayout;
    private final FrameLayout clickContainer;
    private final TextView gpsTimeView;
    private final TextView addressView;
    private final TextView distanceView;
    private final ImageView signalIconView;
    private final TextView distanceUnitView;
    private final ImageView carIconView;

    /**
     * A single listener reused across passes: it is created on the first pass that has a model,
     * and after that it is only re-pointed at the current model.
     */
    private LocationClickHandler clickHandler;

    /**
     * Bits 0x1 to 0x40 mark the seven observed fields in onFieldChange order (carIconUrl,
     * distance, address, carLocation, signalLevel, distanceUnit, gpsTime), 0x80 marks a new view
     * model and 0x100 a full rebind. The starting -1 is replaced by invalidateAll in the
     * constructor.
     */
    private long dirtyFlags = -1;

    public MyLocationActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Collects ten slots: indices 0 to 8 come from the layout's binding tags and 9 from
        // VIEW_ID_MAP. The private constructor then casts each slot to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, VIEW_ID_MAP));
    }

    private MyLocationActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observed fields, matching ids 0 to 6 in onFieldChange; slot 9 and
        // slot 1 go to the base class as the bottom panel and the map.
        super(bindingComponent, root, 7, (LinearLayout) bindings[9], (MapView) bindings[1]);
        // Clears each view's lookup tag once the view is held, so the tag does not stay on the
        // view.
        mapView.setTag(null);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        clickContainer = (FrameLayout) bindings[2];
        clickContainer.setTag(null);
        gpsTimeView = (TextView) bindings[3];
        gpsTimeView.setTag(null);
        addressView = (TextView) bindings[4];
        addressView.setTag(null);
        distanceView = (TextView) bindings[5];
        distanceView.setTag(null);
        signalIconView = (ImageView) bindings[6];
        signalIconView.setTag(null);
        distanceUnitView = (TextView) bindings[7];
        distanceUnitView.setTag(null);
        carIconView = (ImageView) bindings[8];
        carIconView.setTag(null);

        // setRootTag links the root view back to this binding; invalidateAll then marks everything
        // dirty, so the first pass fills every view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (com.zy.elecyc.BR.viewModel == variableId) {
            setViewModel((MyLocationViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int fieldID, Object objectParams, int profileId) {
        switch (fieldID) {
            case 0: return onChangeCarIconUrl((ObservableField) objectParams, profileId);
            case 1: return onChangeDistance((ObservableField) objectParams, profileId);
            case 2: return onChangeAddress((ObservableField) objectParams, profileId);
            case 3: return onChangeCarLocation((ObservableField) objectParams, profileId);
            case 4: return onChangeSignalLevel((ObservableInt) objectParams, profileId);
            case 5: return onChangeDistanceUnit((ObservableField) objectParams, profileId);
            case 6: return onChangeGpsTime((ObservableField) objectParams, profileId);
            default: return false;
        }
    }

    /**
     * Only a whole-object change (BR._all) marks signalLevel dirty; any other property id returns
     * false and leaves the bits alone. Each onChange method below follows the same pattern with
     * its own bit.
     */
    private boolean onChangeSignalLevel(ObservableInt observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAddress(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeGpsTime(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDistance(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDistanceUnit(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCarIconUrl(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCarLocation(ObservableField<LatLng> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(app.device.control.MyLocationViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(com.zy.elecyc.BR.viewModel);
        super.requestRebind();
    }

    /**
     * Assigns rather than ORs: 0x100 alone is enough, because every mask includes it and so it
     * covers any pending field bits.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyBits;
        // Reading and zeroing the flags under the lock means a change that arrives during this
        // pass sets fresh bits for a later pass instead of being wiped.
        synchronized (this) {
            dirtyBits = dirtyFlags;
            dirtyFlags = 0;
        }
        MyLocationViewModel viewModel = mViewModel;
        String distanceValue;
        String addressValue;
        String distanceUnitValue;
        String carIconUrlValue;
        LocationClickHandler viewModelClickHandler;
        String gpsTimeValue;
        int signalLevelValue;
        LatLng carLocationValue;

        if ((dirtyBits & 0x1ffL) != 0) {
            // Each mask is one field's bit plus 0x180, so a field is reread when it changes, when
            // the model changes, or on a full rebind. For example, 0x181 is carIconUrl 0x1 plus 0x80
            // plus 0x100.
            if ((dirtyBits & 0x181L) != 0) {
                ObservableField<String> carIconUrl = viewModel != null ? viewModel.carIconUrl : null;
                // Registers even when carIconUrl is null, so a field that goes away drops its old
                // listener.
                updateRegistration(0, carIconUrl);
                carIconUrlValue = carIconUrl != null ? carIconUrl.get() : null;
            } else {
                carIconUrlValue = null;
            }
            if ((dirtyBits & 0x182L) != 0) {
                ObservableField<String> distance = viewModel != null ? viewModel.distance : null;
                updateRegistration(1, distance);
                distanceValue = distance != null ? distance.get() : null;
            } else {
                distanceValue = null;
            }
            // The listener depends only on the model and full-rebind bits, so field bits alone
            // never touch it. With no model, the container's listener is cleared.
            if ((dirtyBits & 0x180L) != 0 && viewModel != null) {
                if (clickHandler == null) {
                    clickHandler = new LocationClickHandler();
                }
                viewModelClickHandler = clickHandler.setModel(viewModel);
            } else {
                viewModelClickHandler = null;
            }
            if ((dirtyBits & 0x184L) != 0) {
                ObservableField<String> address = viewModel != null ? viewModel.address : null;
                updateRegistration(2, address);
                addressValue = address != null ? address.get() : null;
            } else {
                addressValue = null;
            }
            if ((dirtyBits & 0x188L) != 0) {
                ObservableField<LatLng> carLocation = viewModel != null ? viewModel.carLocation : null;
                updateRegistration(3, carLocation);
                carLocationValue = carLocation != null ? carLocation.get() : null;
            } else {
                carLocationValue = null;
            }
            if ((dirtyBits & 0x190L) != 0) {
                ObservableInt signalLevel = viewModel != null ? viewModel.signalLevel : null;
                updateRegistration(4, signalLevel);
                // An absent signal level binds as 0.
                signalLevelValue = signalLevel != null ? signalLevel.get() : 0;
            } else {
                signalLevelValue = 0;
            }
            if ((dirtyBits & 0x1a0L) != 0) {
                ObservableField<String> distanceUnit = viewModel != null ? viewModel.distanceUnit : null;
                updateRegistration(5, distanceUnit);
                distanceUnitValue = distanceUnit != null ? distanceUnit.get() : null;
            } else {
                distanceUnitValue = null;
            }
            if ((dirtyBits & 0x1c0L) != 0) {
                ObservableField<String> gpsTime = viewModel != null ? viewModel.gpsTime : null;
                updateRegistration(6, gpsTime);
                gpsTimeValue = gpsTime != null ? gpsTime.get() : null;
            } else {
                gpsTimeValue = null;
            }
        } else {
            // No bit is set, so every write-out mask below fails and these defaults are never
            // applied.
            viewModelClickHandler = null;
            gpsTimeValue = null;
            distanceValue = null;
            distanceUnitValue = null;
            carIconUrlValue = null;
            addressValue = null;
            signalLevelValue = 0;
            carLocationValue = null;
        }
        // Each write-out mask repeats the mask of the read above it, so a view is set only when
        // its value was just read.
        if ((dirtyBits & 0x188L) != 0) {
            MyLocationViewModel.setMapLocation(this.mapView, carLocationValue);
        }
        if ((dirtyBits & 0x180L) != 0) {
            this.clickContainer.setOnClickListener(viewModelClickHandler);
        }
        if ((dirtyBits & 0x1c0L) != 0) {
            TextViewBindingAdapter.setText(this.gpsTimeView, gpsTimeValue);
        }
        if ((dirtyBits & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.addressView, addressValue);
        }
        if ((dirtyBits & 0x182L) != 0) {
            TextViewBindingAdapter.setText(this.distanceView, distanceValue);
        }
        if ((dirtyBits & 0x190L) != 0) {
            MyLocationViewModel.setIconResource(this.signalIconView, signalLevelValue);
        }
        if ((dirtyBits & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.distanceUnitView, distanceUnitValue);
        }
        if ((dirtyBits & 0x181L) != 0) {
            TrajectoryViewModel.setImageUrl(this.carIconView, carIconUrlValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * The click listener installed on clickContainer. setModel returns null for a null model so
     * that no listener is installed, and onClick forwards the clicked view to onViewClick of the
     * model that was set last.
     */
    public static class LocationClickHandler implements android.view.View.OnClickListener {
        private app.device.control.MyLocationViewModel value;
        public LocationClickHandler setModel(app.device.control.MyLocationViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onViewClick(arg0);
        }
    }
}
