/*
 * Declares the views and view-model slot exposed by the trajectory screen's binding. The
 * constructor stores the bottom panel, map, time label and distance label once, and a subclass
 * keeps the protected view model and implements setViewModel to bind it.
 */
package com.zy.elecyc.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.amap.api.maps.MapView;

import app.device.control.TrajectoryViewModel;

public abstract class TrajectoryActivityBinding extends ViewDataBinding {
    public final LinearLayout bottomPanel;

    public final MapView mapView;

    public final TextView timeLabel;

    public final TextView distanceLabel;

    /**
     * Assigned only by the subclass's setViewModel and read at each binding pass; it is null until
     * then.
     */
    protected TrajectoryViewModel viewModel;

    protected TrajectoryActivityBinding(Object component, View root, int index, LinearLayout bottomPanel, MapView mapView, TextView timeLabel, TextView distanceLabel) {
        super(component, root, index);
        this.bottomPanel = bottomPanel;
        this.mapView = mapView;
        this.timeLabel = timeLabel;
        this.distanceLabel = distanceLabel;

    }
    public abstract void setViewModel(app.device.control.TrajectoryViewModel viewModel);
}
