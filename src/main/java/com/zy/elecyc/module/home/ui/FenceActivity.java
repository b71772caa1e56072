/*
 * Screen for creating or editing a circular geofence for a device on a map. The fence centre
 * follows the map: when the camera stops moving, or a one-shot location fix arrives,
 * updateFenceOverlay redraws the circle and centre marker. It also stores the centre in
 * currentLatLng and reverse-geocodes it into the view model's address. The radius comes from the
 * view model, and changing it redraws the circle around the same centre. On save, a null or empty
 * fence id adds a new fence and any other id updates that fence, using currentLatLng, the typed
 * name and the radius.
 */
package com.zy.elecyc.module.home.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.databinding.Observable;

import app.device.DeviceApi;

import base.DataBindingActivity;

import com.zy.elecyc.databinding.FenceActivityBinding;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zy.elecyc.R;
import com.zy.elecyc.common.api.BaseResponse;

import listener.SingleClickListener;

import camera.support.CameraPermissions;

import app.device.control.FenceViewModel;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FenceActivity extends DataBindingActivity<FenceActivityBinding, FenceViewModel> implements AMapLocationListener {


    /**
     * Circle and marker currently on the map; each redraw removes them before adding new ones, so
     * at most one of each is shown.
     */
    private Circle fenceCircle;
    private Marker fenceMarker;

    /**
     * 高德定位客户端
     */
    public AMapLocationClient locationClient;

    /**
     * 当前经纬度
     */
    public LatLng currentLatLng;

    /**
     * 初始化定位客户端
     * 配置高精度模式并设置为单次定位
     */
    private void initLocationClient() {
        // One client serves every locate request; it is destroyed with the screen.
        if (locationClient != null) {
            return;
        }
        // If the client cannot be built, locationClient stays null and no fix is taken.
        try {
            // 创建定位客户端
            locationClient = new AMapLocationClient(this);
            // The option object is filled in and applied to the client last with
            // setLocationOption, so every startLocation call runs in high-accuracy, one-shot mode
            // and delivers one result to onLocationChanged.
            AMapLocationClientOption option = new AMapLocationClientOption();
            // 绑定定位回调
            locationClient.setLocationListener(this);
            // 高精度模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 单次定位
            option.setOnceLocation(true);
            // 应用配置
            locationClient.setLocationOption(option);
        } catch (Exception ignored) {
        }
    }

    /**
     * 启用我的位置功能
     * 显示蓝点式实时定位样式
     */
    private void enableMyLocation() {
        // 检查定位权限
        if (CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // 启用定位图层
            AMap aMap = binding.mapView.getMap();
            // The map's location layer is separate from locationClient: it refreshes on the 5000
            // ms interval but does not move the fence or change currentLatLng.
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // 连续定位
            myLocationStyle.interval(5000);
            // 蓝点模式
            myLocationStyle.myLocationType(6);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
        } else {
            // 请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1001);
        }
    }


    /**
     * Both ids are optional: a null or empty id is left out of the intent, so getStringExtra
     * returns null in onCreate, and a missing fence id puts the screen in create mode.
     */
    public static void start(Context context, String deviceId, String fenceId) {
        Intent intent = new Intent(context, FenceActivity.class);
        if (!TextUtils.isEmpty(deviceId)) {
            intent.putExtra("extra_did", deviceId);
        }
        if (!TextUtils.isEmpty(fenceId)) {
            intent.putExtra("extra_fid", fenceId);
        }
        context.startActivity(intent);
    }

    /**
     * Only fills the text field; the name sent on save is always read back from etFenceName.
     */
    public void setFenceName(String name) {
        binding.etFenceName.setText(name);
    }

    /**
     * 点击定位回调
     * 检查权限后启动一次性定位
     *
     * @param v 点击的View
     */
    public void onClickLocation(View v) {
        // 检查定位权限并开始定位
        if (CameraPermissions.hasPermission(v.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                CameraPermissions.hasPermission(v.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // initLocationClient returns at once when a client exists, so repeated clicks reuse
            // the same client.
            initLocationClient();
            // Each click takes one fix, so the map centres on the current position once per
            // click.
            if (locationClient != null) locationClient.startLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1001);
        }
    }

    /**
     * 保存按钮
     **/
    public void onClickSubmit(View v) {
        // currentLatLng is set only by updateFenceOverlay, so it stays null until a location fix
        // or a finished camera move has drawn the fence at least once.
        if (currentLatLng == null) {
            showToast("未获取到定位信息");
            return;
        }
        String fenceName = binding.etFenceName.getText().toString().trim();
        if (TextUtils.isEmpty(fenceName)) {
            showToast("请输入围栏名称");
            return;
        }

        // On either outcome the observer removes itself from the tracked disposables and hides the
        // loading view; success also closes the screen, with a message that depends on whether
        // fenceId was set.
        DisposableObserver<BaseResponse> requestCallback = new DisposableObserver<BaseResponse>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(BaseResponse response) {
                removeDisposable(this);
                dismissLoading();
                if (TextUtils.isEmpty(viewModel.fenceId)) {
                    showToast("添加成功");
                } else {
                    showToast("修改成功");

                }
                finish();
            }

            @Override
            public void onError(Throwable t) {
                removeDisposable(this);
                dismissLoading();
                showToast(t.getMessage());
            }
        };

        showLoading();

        io.reactivex.Observable<BaseResponse> observable;
        // A null or empty fenceId selects addFence; otherwise updateFence sends the same fields
        // plus the fence id. In both cases the name is read and trimmed again from the field,
        // giving the value checked above.
        if (TextUtils.isEmpty(viewModel.fenceId)) {
            // 创建围栏
            observable = new DeviceApi().addFence(viewModel.deviceId, binding.etFenceName.getText().toString().trim(),
                    currentLatLng.latitude, currentLatLng.longitude, viewModel.radius.get());
        } else {
            // 更新围栏
            observable = new DeviceApi().updateFence(viewModel.deviceId, viewModel.fenceId,
                    binding.etFenceName.getText().toString().trim(),
                    currentLatLng.latitude, currentLatLng.longitude, viewModel.radius.get());
        }

        // Results come back on the thread from AndroidSchedulers.mainThread() before the callback touches views and
        // toasts; it is registered so that pending work can be tracked.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(requestCallback);
        // Registered after subscribe; onNext and onError both remove it again.
        addDisposable(requestCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.fence_activity);
        // The layout supplies its own back button.
        setTitleBarVisibility(View.GONE);

        // 从 Intent 获取 device_id 和 fence_id 参数
        String deviceId = getIntent().getStringExtra("extra_did");
        // Either id may be null when start left it out of the intent.
        String fenceId = getIntent().getStringExtra("extra_fid");
        viewModel = new FenceViewModel(this, deviceId, fenceId);
        binding.setViewModel(viewModel);

        // 初始化地图
        binding.mapView.onCreate(savedInstanceState);

        // 启用我的位置功能
        enableMyLocation();

        // 设置地图相机变化监听
        binding.mapView.getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            // 相机位置变化回调
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // 相机位置变化结束回调
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // 更新围栏位置
                LatLng centerLatLng = new LatLng(
                        cameraPosition.target.latitude,
                        cameraPosition.target.longitude
                );

                // Every time dragging or zooming ends, the fence recentres on the map's centre, so
                // the user picks a spot by panning the map.
                updateFenceOverlay(centerLatLng);
            }
        });

        // 监听 ViewModel 中的 radius 变化，动态更新围栏覆盖物
        viewModel.radius.addOnPropertyChangedCallback(
                new Observable.OnPropertyChangedCallback() {
                    // Redraws around the last centre; before any centre exists, currentLatLng is
                    // null and updateFenceOverlay returns without drawing.
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        // 当半径变化时，重新更新围栏覆盖物
                        updateFenceOverlay(currentLatLng);
                    }
                }
        );

        // Only a new fence starts from the phone's current position; with a fence id, no fix is
        // requested here. The map view is passed only as a source of a context for the permission
        // check.
        if (TextUtils.isEmpty(fenceId)) {
            initLocationClient();
            // 执行刷新定位
            onClickLocation(binding.mapView);
        }

        // 返回按钮点击事件
        findViewById(R.id.iv_back).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is destroyed only if one was actually built.
        binding.mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // 处理定位结果回调
        if (amapLocation != null) {
            // Any non-zero error code is treated as a failure: a toast is shown and the previous
            // fence stays as drawn.
            if (amapLocation.getErrorCode() == 0) {
                double latitude = amapLocation.getLatitude();
                double longitude = amapLocation.getLongitude();

                // 移动地图到当前位置
                AMap aMap = binding.mapView.getMap();
                if (aMap != null) {
                    // 设置地图中心点和缩放级
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                    // Two separate updates run: the camera centres on the fix, then sets zoom 15.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                }

                // 更新围栏位置为当前位置
                updateFenceOverlay(new LatLng(latitude, longitude));
            } else {

                showToast("定位失败");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view must receive the activity's lifecycle calls; pause, resume, save-state and
        // destroy are each forwarded after super.
        binding.mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.mapView.onSaveInstanceState(outState);
    }


    /**
     * 移动地图相机到指定位置
     */
    public void moveCameraTo(LatLng targetLocation) {
        // Two separate updates run: the camera centres on the target, then zooms to level 15, the
        // same view that onLocationChanged produces.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(targetLocation);
        AMap aMap = binding.mapView.getMap();

        // 移动地图镜头
        aMap.moveCamera(cameraUpdate);

        // 设置缩放级别为15
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
    }

    /**
     * 更新围栏覆盖物
     */
    public void updateFenceOverlay(LatLng newCenter) {
        // A null centre, such as a radius change before any fix, leaves the overlay and
        // currentLatLng untouched.
        if (newCenter == null) {
            return;
        }

        // Stored before drawing and geocoding, so a later save or radius change uses this centre
        // even if the address lookup fails.
        this.currentLatLng = newCenter;

        // 移除旧的圆形围栏
        if (fenceCircle != null) {
            fenceCircle.remove();
        }

        // 移除旧的中心点标记
        if (fenceMarker != null) {
            fenceMarker.remove();
        }

        // 添加新的圆形围栏
        fenceCircle = binding.mapView.getMap().addCircle(
                new CircleOptions()
                        .center(newCenter)
                        .radius(viewModel.radius.get()) // 使用ViewModel中的半径
                        .fillColor(Color.argb(30, 201, 103, 255))
                        .strokeColor(Color.parseColor("#FFC967FF"))
                        .strokeWidth(6)
        );

        // 添加围栏中心点标记 - 使用自定义图标
        fenceMarker = binding.mapView.getMap().addMarker(
                new MarkerOptions()
                        .position(newCenter)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.anchor_point))
                        .anchor(0.5f, 0.5f) // 设置锚点为中心点
        );

        // 使用地图API反向地理编码获取地址
        try {
            // 逆地理编码需要使用 LatLonPoint 而不是直接传递 LatLng
            LatLonPoint latLonPoint = new LatLonPoint(newCenter.latitude, newCenter.longitude);

            // A new search and listener are created on every redraw, so several lookups can be
            // pending when the map moves quickly, and whichever answers last sets the address.
            GeocodeSearch geocodeSearch = new GeocodeSearch(this);

            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // Only result code 1000 writes the address; any other code keeps the previous
                    // address.
                    if (rCode == 1000) {
                        String address = result.getRegeocodeAddress().getFormatAddress();
                        // 更新ViewModel中的地址字段
                        viewModel.address.set(address);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                }
            });

            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, "autonavi");

            // Runs asynchronously: the address arrives later through the listener, after this
            // method has returned.
            geocodeSearch.getFromLocationAsyn(query);
        } catch (Exception e) {
        }
    }
}
