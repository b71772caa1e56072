/*
 * Binds a TrajectoryViewModel to the trajectory screen: eight observable fields of the model feed
 * a play or pause icon, several text views, the car icon, the map's points and a click listener.
 * Field listeners only set bits in dirtyFlags. executeBindings takes and clears those bits and
 * updates only the views whose mask matches. setViewModel (0x100) and invalidateAll (0x200) set
 * bits that every mask contains, so either one rereads all fields. Distance and total share one
 * text view, so a change to either rebuilds that text from both.
 */
package com.zy.elecyc.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.amap.api.maps.MapView;
import com.zy.elecyc.R;
import com.zy.elecyc.module.home.entity.TrajectoryDetailEntity;

import java.util.List;

import app.device.control.TrajectoryViewModel;

public class TrajectoryActivityBindingImpl extends TrajectoryActivityBinding {
    /**
     * Layout ids of views found by id rather than by binding tag.
     */
    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();

    static {
        // These two views have no binding expressions and are located only through this map: slot
        // 9 is the bottom panel and slot 10 the distance label.
        VIEW_ID_MAP.put(R.id.ll_bottom, 9);
        VIEW_ID_MAP.put(R.id.tv_label, 10);
    }

    /**
     * Views with binding expressions that this class alone holds; timeLabel, which is also bound,
     * is kept by the base class.
     */
    private final RelativeLayout rootLayout;
    private final FrameLayout clickContainer;
    private final ImageView playIconView;
    private final TextView distanceView;
    private final TextView averageView;
    private final TextView statusView;
    private final ImageView carIconView;

    /**
     * Created on the first pass that has a model, then reused and only re-pointed at each new
     * model.
     */
    private TrajectoryClickHandler clickHandler;

    /**
     * Bits 0x1 to 0x80 mark paused, distance, speed, time, total, average, points and status in
     * that order, 0x100 marks a new view model and 0x200 a full rebind. invalidateAll in the
     * constructor replaces the starting -1.
     */
    private long dirtyFlags = -1;

    public TrajectoryActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eleven slots: 0 to 8 come from the layout's binding tags, and 9 and 10 from VIEW_ID_MAP.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, VIEW_ID_MAP));
    }

    private TrajectoryActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Eight observed fields, with ids 0 to 7. Slot 5 becomes timeLabel and slot 10 becomes
        // distanceLabel in the base class.
        super(bindingComponent, root, 8, (LinearLayout) bindings[9], (MapView) bindings[1], (TextView) bindings[5], (TextView) bindings[10]);
        // Clears each lookup tag once the view is held, so the tag does not stay on the view.
        mapView.setTag(null);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        clickContainer = (FrameLayout) bindings[2];
        clickContainer.setTag(null);
        playIconView = (ImageView) bindings[3];
        playIconView.setTag(null);
        distanceView = (TextView) bindings[4];
        distanceView.setTag(null);
        averageView = (TextView) bindings[6];
        averageView.setTag(null);
        statusView = (TextView) bindings[7];
        statusView.setTag(null);
        carIconView = (ImageView) bindings[8];
        carIconView.setTag(null);
        // timeLabel lives in the base class, so its tag is cleared through the inherited field
        // after super has stored it.
        timeLabel.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (com.zy.elecyc.BR.viewModel == variableId) {
            setViewModel((TrajectoryViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int fieldID, Object objectParams, int profileId) {
        switch (fieldID) {
            case 0: return onChangePaused((ObservableBoolean) objectParams, profileId);
            case 1: return onChangeDistance((ObservableField) objectParams, profileId);
            case 2: return onChangeSpeed((ObservableField) objectParams, profileId);
            case 3: return onChangeTime((ObservableField) objectParams, profileId);
            case 4: return onChangeTotal((ObservableField) objectParams, profileId);
            case 5: return onChangeAverage((ObservableField) objectParams, profileId);
            case 6: return onChangePoints((ObservableField) objectParams, profileId);
            case 7: return onChangeStatus((ObservableField) objectParams, profileId);
            default: return false;
        }
    }

    /**
     * Like every onChange method here, it marks its own bit only for a whole-object change
     * (BR._all); other property ids return false and mark nothing.
     */
    private boolean onChangePaused(ObservableBoolean observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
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

    private boolean onChangeTime(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStatus(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSpeed(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePoints(ObservableField<java.util.List<com.zy.elecyc.module.home.entity.TrajectoryDetailEntity.Point>> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAverage(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTotal(ObservableField<String> observableType, int profileId) {
        if (profileId == com.zy.elecyc.BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(app.device.control.TrajectoryViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(com.zy.elecyc.BR.viewModel);
        super.requestRebind();
    }

    /**
     * Assigns 0x200 instead of ORing, since every mask already includes that bit.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyBits;
        // Reading and zeroing under the lock keeps the bits set by changes during this pass for
        // the next pass.
        synchronized (this) {
            dirtyBits = dirtyFlags;
            dirtyFlags = 0;
        }
        TrajectoryViewModel viewModel = this.viewModel;
        String statusValue = null;
        TrajectoryClickHandler viewModelClickHandler;
        Drawable pausedDrawable;
        String distanceTotalText;
        String speedValue;
        String timeValue;
        String averageValue;
        List<TrajectoryDetailEntity.Point> pointsValue;

        if ((dirtyBits & 0x3ffL) != 0) {
            // The listener depends only on the model and full-rebind bits; with no model, the
            // container's listener is cleared.
            if ((dirtyBits & 0x300L) != 0 && viewModel != null) {
                if (clickHandler == null) {
                    clickHandler = new TrajectoryClickHandler();
                }
                viewModelClickHandler = clickHandler.setModel(viewModel);
            } else {
                viewModelClickHandler = null;
            }
            if ((dirtyBits & 0x301L) != 0) {
                ObservableBoolean paused = viewModel != null ? viewModel.paused : null;
                boolean pausedValue = false;
                // Registration happens even when paused is null, so the listener follows whatever
                // field the current model holds; a missing field reads as false.
                updateRegistration(0, paused);
                if (paused != null) {
                    pausedValue = paused.get();
                }
                dirtyBits |= pausedValue ? 0x800L : 0x400L;
                // true selects R.drawable.trajectory_pause, and false, including a missing field,
                // selects R.drawable.trajectory_start; the drawable is loaded with the icon view's
                // context.
                pausedDrawable = AppCompatResources.getDrawable(playIconView.getContext(), pausedValue ? R.drawable.trajectory_pause : R.drawable.trajectory_start);
            } else {
                pausedDrawable = null;
            }
            // Mask 0x312 joins distance (0x2) and total (0x10), so both fields are registered and
            // reread whenever either one changes.
            if ((dirtyBits & 0x312L) != 0) {
                ObservableField<String> distance;
                ObservableField<String> total;
                if (viewModel != null) {
                    distance = viewModel.distance;
                    total = viewModel.total;
                } else {
                    distance = null;
                    total = null;
                }
                updateRegistration(1, distance);
                updateRegistration(4, total);
                // Joins the two texts with no separator; for example, "A" and "B" give "AB".
                distanceTotalText = (distance != null ? distance.get() : null) + (total != null ? total.get() : null);
            } else {
                distanceTotalText = null;
            }
            if ((dirtyBits & 0x304L) != 0) {
                ObservableField<String> speed = viewModel != null ? viewModel.speed : null;
                updateRegistration(2, speed);
                speedValue = speed != null ? speed.get() : null;
            } else {
                speedValue = null;
            }
            if ((dirtyBits & 0x308L) != 0) {
                ObservableField<String> time = viewModel != null ? viewModel.time : null;
                updateRegistration(3, time);
                timeValue = time != null ? time.get() : null;
            } else {
                timeValue = null;
            }
            if ((dirtyBits & 0x320L) != 0) {
                ObservableField<String> average = viewModel != null ? viewModel.average : null;
                updateRegistration(5, average);
                averageValue = average != null ? average.get() : null;
            } else {
                averageValue = null;
            }
            if ((dirtyBits & 0x340L) != 0) {
                ObservableField<List<TrajectoryDetailEntity.Point>> points = viewModel != null ? viewModel.points : null;
                updateRegistration(6, points);
                pointsValue = points != null ? points.get() : null;
            } else {
                pointsValue = null;
            }
            if ((dirtyBits & 0x380L) != 0) {
                ObservableField<String> status = viewModel != null ? viewModel.status : null;
                updateRegistration(7, status);
                // statusValue keeps its initial null when this block is skipped or the status
                // field is absent.
                if (status != null) {
                    statusValue = status.get();
                }
            }
        } else {
            // No bit is set, so every write-out mask below fails and these defaults are never
            // applied.
            statusValue = null;
            viewModelClickHandler = null;
            pausedDrawable = null;
            distanceTotalText = null;
            speedValue = null;
            averageValue = null;
            pointsValue = null;
            timeValue = null;
        }
        // Each write-out below uses the same mask as the read that produced its value; the point
        // list, or null, is handed with the map view to the static setTrajectoryPoints.
        if ((dirtyBits & 0x340L) != 0) {
            TrajectoryViewModel.setTrajectoryPoints(this.mapView, pointsValue);
        }
        if ((dirtyBits & 0x300L) != 0) {
            this.clickContainer.setOnClickListener(viewModelClickHandler);
        }
        if ((dirtyBits & 0x301L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.playIconView, pausedDrawable);
        }
        if ((dirtyBits & 0x312L) != 0) {
            TextViewBindingAdapter.setText(this.distanceView, distanceTotalText);
        }
        if ((dirtyBits & 0x320L) != 0) {
            TextViewBindingAdapter.setText(this.averageView, averageValue);
        }
        if ((dirtyBits & 0x380L) != 0) {
            TextViewBindingAdapter.setText(this.statusView, statusValue);
        }
        if ((dirtyBits & 0x304L) != 0) {
            // The speed text is passed to setImageUrl for carIconView, and the time text goes
            // into timeLabel.
            TrajectoryViewModel.setImageUrl(this.carIconView, speedValue);
        }
        // The time text goes to timeLabel, the view taken from slot 5.
        if ((dirtyBits & 0x308L) != 0) {
            TextViewBindingAdapter.setText(this.timeLabel, timeValue);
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
     * The reused click listener. setModel returns null for a null model so that no listener is
     * installed, and onClick passes the view to onViewClick of the model that was set last.
     */
    public static class TrajectoryClickHandler implements android.view.View.OnClickListener{
        private app.device.control.TrajectoryViewModel value;
        public TrajectoryClickHandler setModel(app.device.control.TrajectoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onViewClick(arg0);
        }
    }
}
