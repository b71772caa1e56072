/*
 * Shows where the car is and how far away it is. loadCarLocation fetches the device status and
 * fills the address, fix time, signal level and car position. The car position and the user's own
 * position, given by setMyLocation, meet in updateDistance, which runs whenever either arrives and
 * turns the distance into a value and a unit. The two static methods draw the car marker on a map
 * view and the signal bars for a level.
 */
package app.device.control;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.LifecycleOwner;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zy.elecyc.R;
import com.zy.elecyc.module.home.ui.NaviSelectPositionActivity;
import com.zy.elecyc.module.home.entity.DeviceStatusEntity;

import app.device.DeviceApi;
import base.BaseView;
import base.BaseViewModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

/**
 * 车辆位置：从服务器读取车辆的位置、地址和信号，并算出车辆与自己的距离。
 */
public class MyLocationViewModel extends BaseViewModel {

    /**
     * 车辆位置（GCJ-02）
     */
    public final ObservableField<LatLng> carLocation = new ObservableField<>();
    /**
     * 车辆图标地址，没有时显示默认图标
     */
    public final ObservableField<String> carIconUrl = new ObservableField<>();
    /**
     * 车辆与自己的距离数值
     */
    public final ObservableField<String> distance = new ObservableField<>("--");
    /**
     * 车辆地址
     */
    public final ObservableField<String> address = new ObservableField<>();
    /**
     * 信号等级 0-5
     */
    public final ObservableInt signalLevel = new ObservableInt();
    /**
     * 距离单位
     */
    public final ObservableField<String> distanceUnit = new ObservableField<>("km");
    /**
     * 定位时间
     */
    public final ObservableField<String> gpsTime = new ObservableField<>();

    private final String deviceId;
    /**
     * The user's own position; null until setMyLocation is called, and while it is null no
     * distance is shown.
     */
    private LatLng myLocation;

    public MyLocationViewModel(String deviceId, BaseView host, LifecycleOwner lifecycleProvider) {
        super(lifecycleProvider, host);
        this.deviceId = deviceId;
        // The first load starts as soon as the model is built; a tap on the card repeats it.
        loadCarLocation();
    }

    /**
     * Reads the car's last reported position from the server.
     */
    public void loadCarLocation() {
        // With no device id nothing is fetched and the bindings keep their defaults.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        DisposableObserver<DeviceStatusEntity> observer = new DisposableObserver<DeviceStatusEntity>() {
            @Override
            public void onNext(DeviceStatusEntity status) {
                removeSubscription(this);
                if (status == null) {
                    return;
                }
                // Region and street address are joined with no separator, an empty or null part
                // counting as "".
                address.set((TextUtils.isEmpty(status.getRegion()) ? "" : status.getRegion()) + (TextUtils.isEmpty(status.getAddress()) ? "" : status.getAddress()));
                gpsTime.set(TextUtils.isEmpty(status.getGpsTime()) ? "" : status.getGpsTime());
                // A missing csq leaves the previous level. Thresholds map the value to bars: 27 or
                // more gives 5, 23 gives 4, 19 gives 3, 15 gives 2 and anything lower 1, so 25
                // shows 4 bars; 0 shows only before any reading.
                if (status.getCsq() != null) {
                    int csq = status.getCsq();
                    signalLevel.set(csq >= 27 ? 5 : csq >= 23 ? 4 : csq >= 19 ? 3 : csq >= 15 ? 2 : 1);
                }
                // The distance is recalculated only when a full position arrived; otherwise the
                // old car position stays.
                if (status.getLat() != null && status.getLng() != null) {
                    carLocation.set(new LatLng(status.getLat(), status.getLng()));
                    updateDistance();
                }
            }

            @Override
            public void onError(Throwable e) {
                removeSubscription(this);
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };
        new DeviceApi().getDeviceStatus(deviceId).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        addSubscription(observer);
    }

    public void setMyLocation(LatLng location) {
        myLocation = location;
        updateDistance();
    }

    /**
     * The card refreshes the car's position when tapped.
     */
    public void onViewClick(View view) {
        loadCarLocation();
    }

    private void updateDistance() {
        LatLng car = carLocation.get();
        if (car == null || myLocation == null) {
            return;
        }
        // Longitude is passed before latitude for each point, and the result is treated as metres.
        double meters = NaviSelectPositionActivity.calculateDistance(car.longitude, car.latitude, myLocation.longitude, myLocation.latitude);
        // From 1000 m on the distance is shown in km to one decimal: 1549 m gives 15.49, rounded
        // to 15, then 1.5 km. Below that whole metres are shown, so 850.4 m reads 850 m.
        if (meters >= 1000) {
            distance.set(DeviceControlViewModel.formatDecimal(Math.round(meters / 100) / 10.0));
            distanceUnit.set("km");
        } else {
            distance.set(String.valueOf(Math.round(meters)));
            distanceUnit.set("m");
        }
    }

    /**
     * Puts the car marker at the position (replacing the previous one) and centres the map on it.
     */
    public static void setMapLocation(MapView mapView, LatLng position) {
        // The marker from the previous call is kept in the map view's tag under map_view, so it
        // can be removed before the next one is added.
        Object old = mapView.getTag(R.id.map_view);
        if (old instanceof Marker) {
            ((Marker) old).remove();
        }
        // The tag is cleared before the null check, so a null position removes the marker and
        // leaves no stale reference.
        mapView.setTag(R.id.map_view, null);
        if (position == null) {
            return;
        }
        Marker marker = mapView.getMap().addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_car_current_location)).anchor(0.5f, 0.5f));
        mapView.setTag(R.id.map_view, marker);
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLng(position));
        mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Shows the signal bars for the level (0 shows no bars).
     */
    public static void setIconResource(ImageView imageView, int level) {
        DeviceControlViewModel.bindSignalIcon(imageView, level);
    }
}
