/*
 * Map screen showing a device's car location next to the phone's own position, with buttons to
 * centre on the car, relocate the phone, and hand navigation to an external map app. The phone's
 * position comes from a one-shot location client. Each fix is passed to the view model through
 * setMyLocation and drawn as a custom marker, while the map's built-in location layer is
 * configured but kept off. followLocation decides whether a fix also moves the camera: false for
 * the fix taken when the screen opens, true after the locate button. The car position is only read
 * here, from viewModel.carLocation.
 */
package com.zy.elecyc.module.home.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import base.DataBindingActivity;

import com.zy.elecyc.databinding.MyLocationActivityBinding;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.zy.elecyc.R;

import app.dialog.DialogHelper;

import app.util.CoordinateConverter;
import app.util.MapNavigator;

import camera.support.CameraPermissions;

import app.device.control.MyLocationViewModel;

public class MyLocationActivity extends DataBindingActivity<MyLocationActivityBinding, MyLocationViewModel> implements AMapLocationListener {


    /**
     * The only marker for the phone's position; each fix removes the old marker before adding a
     * new one.
     */
    private Marker locationMarker;
    /**
     * Set false for the automatic fix in onCreate and true by onClickLocation; once true it stays
     * true, including for fixes started from the permission result.
     */
    private boolean followLocation = false;

    /**
     * 高德定位客户端
     */
    public AMapLocationClient locationClient;

    /**
     * 启动定位（处理权限）
     */
    private void requestLocation() {
        // Either permission is enough to start locating, unlike setupMyLocationStyle, which needs
        // both.
        if (CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            initLocationClient();
            // locationClient is null when the client could not be created, and then no fix is
            // requested.
            if (locationClient != null) locationClient.startLocation();
        } else {
            // 请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1001);
        }
    }


    /**
     * 初始化定位客户端
     * 配置高精度模式并设置为单次定位
     */
    private void initLocationClient() {
        // One client serves every locate request; it is destroyed with the screen.
        if (locationClient != null) {
            return;
        }
        // If building the client fails, the exception is dropped and locationClient may stay null,
        // so every caller checks it before startLocation.
        try {
            // 创建定位客户端
            locationClient = new AMapLocationClient(this);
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
     * 设置我的位置样式
     * 定位图层保持关闭，由自定义标记显示位置
     */
    private void setupMyLocationStyle() {
        // 检查定位权限
        if (CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AMap aMap = binding.mapView.getMap();
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // 连续定位
            myLocationStyle.interval(5000);
            // 蓝点模式
            myLocationStyle.myLocationType(6);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(false);
        } else {
            // 请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1001);
        }
    }


    /**
     * The device id is always put into the intent, even when it is null; onCreate reads it back.
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, MyLocationActivity.class);
        intent.putExtra("extra_did", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    public void onClickBack(View view) {
        finish();
    }


    /**
     * Does nothing until the view model holds a car location; otherwise the camera centres on it
     * and then zooms to 15, and any exception from the map is dropped.
     */
    public void onClickCarPosition(View v) {
        try {
            if (viewModel != null && viewModel.carLocation != null && viewModel.carLocation.get() != null) {
                AMap aMap = binding.mapView.getMap();
                aMap.moveCamera(CameraUpdateFactory.newLatLng(viewModel.carLocation.get()));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            }
        } catch (Exception ignored) {
        }
    }

    public void onClickLocation(View v) {
        followLocation = true;
        requestLocation();
    }

    /**
     * Both choices need the car location. For the Baidu route it is first converted with
     * gcj02ToBd09, and the two array entries are passed in the same latitude-then-longitude order
     * as the AMap call, which takes the position unchanged.
     */
    public void onClickNavi(View v) {
        // 显示导航选择对话框
        DialogHelper.showNavSelectDialog(this, new DialogHelper.NavigationListener() {
            @Override
            public void onBaiduNavSelected() {
                // 百度地图导航
                if (viewModel.carLocation.get() != null) {
                    double[] bd09Coords = CoordinateConverter.gcj02ToBd09(viewModel.carLocation.get().latitude,
                            viewModel.carLocation.get().longitude);
                    MapNavigator.navigateWithBaiduMap(MyLocationActivity.this, bd09Coords[0], bd09Coords[1]);

                } else {
                    showToast("无法获取导航位置");
                }
            }

            @Override
            public void onAmapNavSelected() {
                // 高德地图导航
                if (viewModel.carLocation.get() != null) {
                    MapNavigator.navigateWithAmap(MyLocationActivity.this, viewModel.carLocation.get().latitude,
                            viewModel.carLocation.get().longitude);
                } else {
                    showToast("无法获取导航位置");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_location_activity);
        String deviceId = "";
        try {
            deviceId = getIntent().getStringExtra("extra_did");
        } catch (Exception ignored) {

        }
        // The view model is created and bound before the map is set up, so location callbacks that
        // arrive later can use it.
        viewModel = new MyLocationViewModel(deviceId, getBaseView(), getLifecycleProvider());
        binding.setViewModel(viewModel);
        setTitleBarVisibility(View.GONE);

        // 初始化地图
        binding.mapView.onCreate(savedInstanceState);

        // 禁用地图缩放按钮
        binding.mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

        // 设置我的位置样式
        setupMyLocationStyle();

        // The first fix only places the marker and updates the view model; the camera stays where
        // it is.
        followLocation = false;
        requestLocation();
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
        binding.mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Null results and non-zero error codes are dropped without any message.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            double latitude = amapLocation.getLatitude();
            double longitude = amapLocation.getLongitude();

            // 更新当前位置到ViewModel
            LatLng currentLocation = new LatLng(latitude, longitude);
            // The view model receives the position even when the map object is not available.
            viewModel.setMyLocation(currentLocation);

            // 获取地图对象
            AMap aMap = binding.mapView.getMap();

            if (aMap != null) {
                // The camera first moves to the fix at zoom 16 and is then zoomed to 15, so the
                // final view is the fix at zoom 15.
                if (followLocation) {
                    // 设置地图中心点和缩放级别
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(new LatLng(latitude, longitude), 16, 0, 0)));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                }

                // 移除之前的位置标记（如果存在）
                if (locationMarker != null) {
                    locationMarker.remove();
                }

                // 添加新的位置标记
                locationMarker = aMap.addMarker(new MarkerOptions()
                        .position(currentLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.anchor_point))
                        .anchor(0.5f, 0.5f));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Map view lifecycle calls are forwarded after super here, as they are in onResume,
        // onSaveInstanceState and onDestroy.
        binding.mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1001 is the request code used by both permission requests in this class.
        if (requestCode == 1001) {
            boolean allGranted = true;
            // Handles an empty or missing result array, which can mean the request was
            // interrupted; the location style needs every permission granted.
            if (grantResults == null) {
                allGranted = false;
            } else if (grantResults.length <= 0) {
                allGranted = false;
            } else {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            // With every permission granted, the location style is set up again, now passing its
            // check for both permissions, and a fix is requested. The approximate-only branch
            // skips the style step because that step needs both permissions.
            if (allGranted) {
                setupMyLocationStyle();
                initLocationClient();
                if (locationClient != null) locationClient.startLocation();
            } else if (CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Approximate location alone still gives a fix.
                initLocationClient();
                if (locationClient != null) locationClient.startLocation();
            }
        }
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
}
