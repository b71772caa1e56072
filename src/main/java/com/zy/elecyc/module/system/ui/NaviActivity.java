/*
 * Runs AMap ride navigation between two points passed in the intent and relays each turn
 * instruction to a Bluetooth device through BleManager. Control flows through SDK callbacks:
 * onCreate registers this activity as listener, onInitNaviSuccess plans the ride route,
 * onCalculateRouteSuccess starts navigation, and every onNaviInfoUpdate sends a NAVI command with
 * direction, distance and remaining time. On cancel, arrival and destroy the same "N,000" message
 * is sent. The map view's lifecycle is forwarded from onCreate, onResume, onPause and onDestroy.
 */
package com.zy.elecyc.module.system.ui;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.zy.elecyc.R;
import com.zy.elecyc.common.bluetooth.entity.BlueToothCommand;
import com.zy.elecyc.common.keeplive.KeepAliveJobService;
import com.zy.elecyc.common.keeplive.LocalForegroundService;
import com.zy.elecyc.common.keeplive.RemoteForegroundService;

import base.DataBindingActivity;
import app.ble.BleManager;
import command.CommandFactory;

/*
 * 高德骑行导航（Android）
 */
public class NaviActivity extends DataBindingActivity implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Both are set in onCreate; navi stays null only if AMapNavi.getInstance throws inside its
     * try, which onDestroy checks.
     */
    private AMapNaviView mapView;
    private AMapNavi navi;

    // 起终点经纬度
    private LatLng startPoint;
    private LatLng endPoint;

    /**
     * Converts the map LatLng endpoints to the navigation SDK's NaviLatLng and asks for a ride
     * route; the result arrives in onCalculateRouteSuccess or onCalculateRouteFailure.
     */
    private void planRideRoute() {
        NaviLatLng naviStart = new NaviLatLng(startPoint.latitude, startPoint.longitude);
        NaviLatLng naviEnd = new NaviLatLng(endPoint.latitude, endPoint.longitude);//终点
        navi.calculateRideRoute(naviStart, naviEnd);
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // Navigation starts with type 1 as soon as a route is ready, with no confirmation step.
        navi.startNavi(1);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false; // 直接屏蔽
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 起终点
        try {
            // An exception here is swallowed; a point that was not read stays null.
            startPoint = getIntent().getParcelableExtra("extra_start_position");
            endPoint = getIntent().getParcelableExtra("extra_end_position");
        } catch (Exception ex) {
        }

        try {
            // Applied before setContentView inflates the layout holding the AMapNaviView.
            AMapNavi.getInstance(getApplicationContext()).setIsNaviTravelView(true);
        } catch (AMapException e) {
        }

        // 设置页面布局

        setContentView(R.layout.activity_navi);
        mapView = findViewById(R.id.navi_view);
        // AMapNaviView needs each Activity lifecycle call forwarded; onResume, onPause and
        // onDestroy do the same.
        mapView.onCreate(savedInstanceState);

        // Registering this activity as listener is what routes onInitNaviSuccess and the later
        // callbacks here; exceptions are swallowed.
        try {
            // 获取实例
            navi = AMapNavi.getInstance(getApplicationContext());
            // 注册监听
            navi.addAMapNaviListener(this);
            // 使用内置语音
            navi.setUseInnerVoice(true, true);
        } catch (Exception ex) {

        }

        // View events, including onNaviCancel, arrive through this registration.
        mapView.setAMapNaviViewListener(this);

        // Starts two foreground services and schedules the keep-alive job each time the screen is
        // created.
        Intent localService = new Intent(this, LocalForegroundService.class);
        startService(localService);
        Intent remoteService = new Intent(this, RemoteForegroundService.class);
        startService(remoteService);
        KeepAliveJobService.scheduleKeepAlive(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends the NAVI command followed by ",N,000", the message also used by onNaviCancel and
        // onArriveDestination, before the map and SDK are torn down.
        BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.NAVI) + ",N,000");
        //在activity执行onDestory时执行mapView.onDestroy()，销毁地图
        mapView.onDestroy();

        // stopNavi runs before AMapNavi.destroy releases the SDK instance; the null check covers a
        // failed getInstance in onCreate.
        if (null != navi) {
            navi.stopNavi();
            AMapNavi.destroy();
        }
    }

    // ---------------- 骑行导航接口 begin ----------------
    @Override
    public void onInitNaviSuccess() {
        // Route planning waits for SDK initialisation, so startPoint and endPoint must already
        // have been set by onCreate.
        planRideRoute();
    }

    @Override
    public void onInitNaviFailure() {
    }


    @Override
    public void onMapTypeChanged(int mapType) {

    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviCancel() {
        // finish() leads to onDestroy, which sends this same message again.
        BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.NAVI) + ",N,000");
        finish();
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Each update becomes one command. For example, a left turn in 45 m with 3725 s left sends
        // NAVI + ",L,045,01,03". Icon types other than 2, 3, 8 and 9 send nothing.
        int naviIconType = naviInfo.getIconType();
        int nextRoadDistance = naviInfo.getCurStepRetainDistance();  // 米
        int retainTime = naviInfo.getPathRetainTime(); // 秒
        int retainHour = retainTime / 3600;
        // Minutes come from the seconds left over after whole hours, rounded up when any seconds
        // remain: 125 s gives 3, while 120 s gives 2.
        int retainMinute = (retainTime % 3600) % 60 == 0 ? (retainTime % 3600) / 60 : (retainTime % 3600) / 60 + 1;
        // A part minute rounds up; 59 min 1-59 s makes a whole hour, not "60" minutes.
        if (retainMinute == 60) { retainHour++; retainMinute = 0; }

        // Hour and minute are zero-padded to at least two digits, so 1 becomes "01".
        String hour = retainHour >= 10 ? String.valueOf(retainHour) : "0" + retainHour;
        String minute = retainMinute >= 10 ? String.valueOf(retainMinute) : "0" + retainMinute;
        String distance;
        // Distance is always three characters: 1000 m or more caps at "999", 45 becomes "045", 7
        // becomes "007", and a negative value sends "000".
        if (nextRoadDistance >= 1000) {
            distance = "999";
        } else if (nextRoadDistance >= 100) {
            distance = nextRoadDistance + "";
        } else if (nextRoadDistance >= 10) {
            distance = "0" + nextRoadDistance;
        } else {
            if (nextRoadDistance >= 0) {
                distance = "00" + nextRoadDistance;
            } else {
                distance = "000";
            }
        }
        // Icon types map to the letters L (2), R (3), F (9) and B (8) in the command's second
        // field.
        if (naviIconType == 2) {
            // 左转
            BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.NAVI) + ",L," + distance + "," + hour + "," + minute);
        } else if (naviIconType == 3) {
            // 右转
            BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.NAVI) + ",R," + distance + "," + hour + "," + minute);
        } else if (naviIconType == 9) {
            // 直行
            BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.NAVI) + ",F," + distance + "," + hour + "," + minute);
        } else if (naviIconType == 8) {
            // 掉头
            BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.NAVI) + ",B," + distance + "," + hour + "," + minute);
        }
    }

    @Override
    public void onNaviMapMode(int naviMode) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviTurnClick() {


    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onNaviViewLoaded() {

    }
    // ---------------- 骑行导航接口 end ----------------


    // 以下回调未实现
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] backgroundInfo, byte[] recommendedInfo) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {

    }

    @Override
    public void notifyParallelRoad(int type) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int type) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // Failure is reported only from this overload; the int overload does nothing.
        showToast("路径规划失败");
    }


    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onNaviViewShowMode(int showMode) {

    }

    /**
     * Navigation is started from the int[] overload, not this one.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {

    }

    @Override
    public void onLockMap(boolean isLock) {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(String text) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {
        // Sends ",N,000" on arrival; unlike onNaviCancel, this does not finish the activity.
        BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.NAVI) + ",N,000");
    }

    @Override
    public void onStartNavi(int naviType) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onGpsSignalWeak(boolean weak) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
