// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    // The SDK's first view (Beijing, zoom 10) until the code moves the camera.
    private CameraPosition camera = new CameraPosition(new LatLng(39.924, 116.398), 10, 0, 0);
    private int pendingMoves;
    private int markerCount;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap() {
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once; the camera listener hears of it on the main looper, the finish after the last pending move. */
    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
        pendingMoves++;
        main.post(() -> {
            pendingMoves--;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
                if (pendingMoves == 0) {
                    cameraChangeListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("Marker" + (++markerCount), options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** No location layer is drawn here. */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /**
     * Ignored here; the SDK would start its location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    // For a run: what is on the map now, and a tap on a marker.

    public List<Marker> getMarkers() {
        markers.removeIf(Marker::isRemoved);
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        circles.removeIf(Circle::isRemoved);
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        polylines.removeIf(Polyline::isRemoved);
        return new ArrayList<>(polylines);
    }

    /** Returns what the marker click listener returns; false with no listener or a removed marker. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && !marker.isRemoved() && markerClickListener.onMarkerClick(marker);
    }
}
