/*
 * Lets the user search for a destination and start navigation to it from their current position. A
 * one-shot location fix fills currentLatitude and currentLongitude, which are sent with each
 * keyword search, used for the shown distance and used as the start point. Typing in the keyword
 * box runs a POI search whose results fill a list. Tapping a result stores it in selectedItem,
 * shows its name and distance, and marks it on the map. The navigate button runs a chain:
 * background location permission (code 1002), then the battery optimization exemption (code 1003),
 * then startNavigation, which opens NaviActivity with both points.
 */
package com.zy.elecyc.module.home.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zy.elecyc.R;
import com.zy.elecyc.module.system.entity.MapResponse;
import com.zy.elecyc.module.system.ui.NaviActivity;

import adapter.PoiAdapter;
import base.DataBindingActivity;
import app.dialog.DialogHelper;
import io.reactivex.observers.DisposableObserver;
import listener.SingleClickListener;
import camera.support.CameraPermissions;
import request.PoiSearchRequest;
import schedulers.RxSchedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Receives its own location fixes as the AMapLocationListener registered in initLocationClient.
 */
public class NaviSelectPositionActivity extends DataBindingActivity implements AMapLocationListener {

    private MapView mapView;
    private ListView poiListView;
    private PoiAdapter poiAdapter;

    /**
     * Markers for the chosen destination and the user's position; each is removed before a new one
     * is added, so the map shows at most one of each.
     */
    private Marker destinationMarker;
    private Marker locationMarker;
    public AMapLocationClient locationClient;
    /**
     * Observer of the latest keyword search, kept so it can be dropped when the next keystroke
     * starts a new search.
     */
    private DisposableObserver<MapResponse> searchDisposable;
    /**
     * Last good fix from onLocationChanged; both stay 0 until then, which calculateDistance treats
     * as unknown.
     */
    private double currentLatitude;
    private double currentLongitude;

    /**
     * Set only by tapping a search result; startNavigation reads its location as the end point.
     */
    private MapResponse.ItemEntity selectedItem;
    /**
     * Turns the metre distance into a label. From 10000 m up it is truncated to whole kilometres,
     * e.g. 12345.67 becomes "12千米". Anything smaller keeps the two-decimal metres, e.g. 9876.5
     * becomes "9876.5米". The -1 unknown value gives "--米".
     */
    private String formatDistance(double startLongitude, double startLatitude, double endLongitude, double endLatitude) {
        Double distance = calculateDistance(startLongitude, startLatitude, endLongitude, endLatitude);
        if (distance != null && distance >= 0) {
            String distanceStr;
            if (distance >= 10000) {
                distanceStr = (int) (distance / 1000) + "千米";
            } else {
                distanceStr = distance + "米";
            }
            return distanceStr;
        } else {
            return "--米";
        }
    }

    /**
     * 计算两点之间的距离
     *
     * @param startLongitude 开始经度
     * @param startLatitude  开始纬度
     * @param endLongitude   结束经度
     * @param endLatitude    结束纬度
     * @return 两点之间的距离，单位为米
     */
    public static Double calculateDistance(double startLongitude, double startLatitude, double endLongitude, double endLatitude) {
        // Mean Earth radius in metres; the angle below is scaled by it.
        double earthRadius = 6371000.7899272;
        double d = -1;

        // A zero coordinate is taken as an unset position (e.g. before the first fix), so -1 is
        // returned as "unknown" instead of a distance.
        if (startLongitude == 0 || startLatitude == 0 || endLatitude == 0 || endLongitude == 0) {
            return d;
        }

        double radStartLongitude = Math.toRadians(startLongitude);
        double radStartLatitude = Math.toRadians(startLatitude);
        double radEndLongitude = Math.toRadians(endLongitude);
        double radEndLatitude = Math.toRadians(endLatitude);

        double sinStartLongitude = Math.sin(radStartLongitude);
        double sinStartLatitude = Math.sin(radStartLatitude);
        double cosStartLongitude = Math.cos(radStartLongitude);
        double cosStartLatitude = Math.cos(radStartLatitude);

        double sinEndLongitude = Math.sin(radEndLongitude);
        double sinEndLatitude = Math.sin(radEndLatitude);
        double cosEndLongitude = Math.cos(radEndLongitude);
        double cosEndLatitude = Math.cos(radEndLatitude);

        // Each point becomes a unit vector on the sphere, with x, y and z taken from its longitude
        // and latitude.
        double[] startVector = new double[3];
        double[] endVector = new double[3];

        startVector[0] = cosStartLongitude * cosStartLatitude;
        startVector[1] = cosStartLatitude * sinStartLongitude;
        startVector[2] = sinStartLatitude;

        endVector[0] = cosEndLongitude * cosEndLatitude;
        endVector[1] = cosEndLatitude * sinEndLongitude;
        endVector[2] = sinEndLatitude;

        // The straight-line chord between the two unit vectors is c, and 2·asin(c/2) is the
        // central angle in radians. For example, points a quarter circle apart give c = √2 and an
        // angle of π/2.
        double distance = 2 * Math.asin(Math.sqrt(
                (startVector[0] - endVector[0]) * (startVector[0] - endVector[0]) +
                        (startVector[1] - endVector[1]) * (startVector[1] - endVector[1]) +
                        (startVector[2] - endVector[2]) * (startVector[2] - endVector[2])
        ) / 2);

        distance *= earthRadius;

        // 四舍五入，保留两位小数
        BigDecimal bg = new BigDecimal(distance);
        distance = bg.setScale(2, RoundingMode.HALF_UP).doubleValue();

        return distance;
    }


    /**
     * Locating needs either precise or approximate permission. If neither is held, both are
     * requested under code 1001, and onRequestPermissionsResult starts locating once one is
     * granted.
     */
    private void requestLocationPermission() {
        boolean hasFineLocation = CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasCoarseLocation = CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasFineLocation || hasCoarseLocation) {
            initLocationClient();
            if (locationClient != null) locationClient.startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
        }
    }

    private void initLocationClient() {
        // One client serves every locate request; it is destroyed with the screen.
        if (locationClient != null) {
            return;
        }
        // Any exception while building the client is swallowed and leaves locationClient null,
        // which is why callers check it before startLocation.
        try {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Once mode: each startLocation call yields a single fix delivered to
            // onLocationChanged, not a stream.
            option.setOnceLocation(true);
            locationClient.setLocationOption(option);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean canSwipeBack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from the battery optimization request started by
        // requestIgnoreBatteryOptimization under 1003. The exemption is checked again; if granted,
        // navigation starts, otherwise the user chooses between trying again and navigating
        // anyway.
        if (requestCode == 1003 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            if (hasIgnored) {
                startNavigation();

            } else {
                //显示提示框
                DialogHelper.showPromptDialog(this, "提示", "您未允许应用在后台运行，蓝牙导航在息屏状态可能会运行一段时间后断开，确认是否重新设置", "重新设置", "继续导航",
                        new DialogHelper.PromptListener() {
                            @Override
                            public void onRefuse() {
                                startNavigation();
                            }

                            @Override
                            public void onAgree() {
                                // Agreeing reopens the system exemption request, which lands back
                                // here, so the prompt repeats until the user grants it or chooses
                                // to continue.
                                requestIgnoreBatteryOptimization();
                            }
                        });

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi_select_position);
        setTitleBarVisibility(View.GONE);
        mapView = findViewById(R.id.map_view);
        EditText keywordInput = findViewById(R.id.et_keyword);
        poiListView = findViewById(R.id.lv_poi);
        LinearLayout llDetail = findViewById(R.id.ll_detail);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvDistance = findViewById(R.id.tv_distance);
        // The list and detail panel start hidden; the list appears only when a search returns
        // results, and the detail panel only once a result is tapped.
        poiAdapter = new PoiAdapter();
        poiListView.setAdapter(poiAdapter);
        llDetail.setVisibility(View.GONE);
        poiListView.setVisibility(View.GONE);
        poiAdapter.setOnPoiClickListener(new PoiAdapter.OnPoiClickListener() {
            @Override
            public void onPoiClick(MapResponse.ItemEntity item) {
                // Picking a result closes the list and keyboard and clears the box; clearing fires
                // afterTextChanged with empty text, which starts no search.
                poiListView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0); //强制隐藏键盘
                keywordInput.setText("");
                llDetail.setVisibility(View.VISIBLE);
                selectedItem = item;
                tvName.setText(item.getTitle());
                // Distance runs from the result to the current fix; before any fix it shows "--米".
                tvDistance.setText(formatDistance(item.getLocation().getLng(), item.getLocation().getLat(), currentLongitude, currentLatitude));
                AMap aMap = mapView.getMap();
                if (aMap != null) {
                    // The camera is centred on the result at zoom 16 and then set to 15, so the
                    // final zoom is 15.
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(item.getLocation().getLat(), item.getLocation().getLng()), 16, 0, 0)));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                    if (destinationMarker != null) {
                        destinationMarker.remove();
                    }
                    MarkerOptions destinationMarkerOption = new MarkerOptions();
                    destinationMarkerOption.position(new LatLng(item.getLocation().getLat(), item.getLocation().getLng()));
                    destinationMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_point));
                    destinationMarkerOption.anchor(0.5f, 0.5f);
                    destinationMarker = aMap.addMarker(destinationMarkerOption);
                }
            }
        });


        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        // Either starts a fix at once or asks for permission first; see code 1001 in
        // onRequestPermissionsResult.
        requestLocationPermission();

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only input is ignored and leaves any earlier results on
                // screen.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) return;
                DisposableObserver<MapResponse> disposable = new DisposableObserver<MapResponse>() {
                    @Override
                    public void onNext(MapResponse result) {
                        // Only status 0 with a non-empty list updates the list; other answers, and
                        // errors reaching onError, change nothing on screen.
                        if (result != null) {
                            if (result.getStatus() != null && result.getStatus() == 0) {
                                List<MapResponse.ItemEntity> poiList = result.getData();
                                if (poiList != null && poiList.size() > 0) {
                                    poiListView.setVisibility(View.VISIBLE);
                                    poiAdapter.setData(poiList);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                };
                // The current fix is sent with the keyword, and results are observed on the main
                // thread because onNext touches the list views.
                new PoiSearchRequest().search(keyword, currentLatitude, currentLongitude)
                        .observeOn(RxSchedulers.mainThread())
                        .subscribe(disposable);
                // Registered with addDisposable so the subscription belongs to the activity. Each
                // keystroke starts a new request and drops the one before, whose answer is stale.
                if (searchDisposable != null) {
                    removeDisposable(searchDisposable);
                }
                searchDisposable = disposable;
                addDisposable(disposable);
            }
        });
        // Starts the navigation chain at its first step, the background location check.
        findViewById(R.id.ll_navi).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                //开始导航
                checkBackgroundLocation();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

    }

    /**
     * Destroys the map and the location client from initLocationClient; the client is null if
     * location was never allowed or building it failed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Missing results and results with a non-zero error code are ignored, so the stored
        // position keeps its last good value (0 before any).
        if (aMapLocation == null) {
            return;
        }
        if (aMapLocation.getErrorCode() != 0) {
            return;
        }
        double latitude = aMapLocation.getLatitude();
        double longitude = aMapLocation.getLongitude();
        currentLatitude = latitude;
        currentLongitude = longitude;
        AMap aMap = mapView.getMap();
        if (aMap != null) {
            // Same camera steps as for a search result: centred here and ending at zoom 15, with
            // the position marker replaced.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16, 0, 0)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            if (locationMarker != null) {
                locationMarker.remove();
            }
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(latitude, longitude));
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.anchor_point));
            markerOption.anchor(0.5f, 0.5f);
            locationMarker = aMap.addMarker(markerOption);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false so an empty grantResults, as when the request is cancelled, counts as not
        // granted; it becomes true only if every requested permission was granted.
        boolean hasAllPermission = false;
        if (grantResults != null && grantResults.length > 0) {
            hasAllPermission = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermission = false;
                    break;
                }
            }
        }
        if (requestCode == 1001) {
            // Approximate location alone is enough, as in requestLocationPermission.
            if (hasAllPermission || CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                initLocationClient();
                if (locationClient != null) locationClient.startLocation();
            }
        } else if (requestCode == 1002) {
            // With background location granted, the chain moves on to the battery check. Otherwise
            // a dialog lets the user navigate anyway or open this app's settings page to choose
            // always-allow location.
            if (hasAllPermission) {
                requestIgnoreBatteryOptimization();
            }else{
                //显示提示框
                DialogHelper.showPromptDialog(this, "提示", "您未允许应用在后台一直定位，蓝牙导航在息屏状态可能会运行一段时间后断开，如果需要重新设置请在当前应用的定位权限中选择\"始终允许\"，确认是否重新设置", "重新设置", "继续导航",
                        new DialogHelper.PromptListener() {
                            @Override
                            public void onRefuse() {
                                startNavigation();
                            }

                            @Override
                            public void onAgree() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState(outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The start is the last fix (0,0 if none arrived) and the end is selectedItem's location; both
     * go to NaviActivity as LatLng extras.
     */
    public void startNavigation() {
        Intent intent = new Intent(NaviSelectPositionActivity.this, NaviActivity.class);
        intent.putExtra("extra_start_position", new LatLng(currentLatitude, currentLongitude));
        intent.putExtra("extra_end_position", new LatLng(selectedItem.getLocation().getLat(), selectedItem.getLocation().getLng()));
        startActivity(intent);
    }


    /**
     * First step of the chain from the navigate button; if permission is asked for, the answer
     * returns to onRequestPermissionsResult under code 1002.
     */
    public void checkBackgroundLocation() {
        boolean allow = CameraPermissions.hasPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (allow) {
            requestIgnoreBatteryOptimization();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1002);
        }

    }

    /**
     * On Android M and later, navigation starts at once if the app is already exempt from battery
     * optimization. Otherwise the system exemption request opens, and its return is handled in
     * onActivityResult under 1003.
     */
    public void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            if (hasIgnored) {
                startNavigation();
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1003);
            }
        } else {
            // Before M there is no exemption to check, so NaviActivity is started with the same
            // extras startNavigation sets.
            Intent intent = new Intent(NaviSelectPositionActivity.this, NaviActivity.class);
            intent.putExtra("extra_start_position", new LatLng(currentLatitude, currentLongitude));
            intent.putExtra("extra_end_position", new LatLng(selectedItem.getLocation().getLat(), selectedItem.getLocation().getLng()));
            startActivity(intent);
        }
    }

}
