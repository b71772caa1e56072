/*
 * Shows nearby repair stations on an AMap map, with a swipeable pager of station cards. A load
 * asks for location permission and takes a single location fix. Unless the user pressed the
 * my-location button, that point is sent to RepairStationApi, and the returned rows become both
 * map markers and pager cards at the same indexes. Tapping a marker selects its card, selecting a
 * card moves the camera to its station, and tapping a card opens navigation to it. The
 * followLocation flag decides whether a fix only recenters the map or reloads stations. The
 * permissionDenied flag stops the permission dialog from being offered again.
 */
package app.repair;

import camera.support.CameraPermissions;

import app.util.GlideImageLoader;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.zy.elecyc.R;
import com.zy.elecyc.module.repair.entity.NearByRepairStationEntity;

import app.dialog.DialogHelper;

import io.reactivex.Observable;

import navigation.StationNavigator;

import api.RepairStationApi;

import listener.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RepairStationMapFragment extends BaseFragment implements AMapLocationListener {
    /**
     * Markers in the same order as stations, so a marker's index is its pager position;
     * updateMarkers rebuilds the whole list.
     */
    public List<Marker> markers = new ArrayList<Marker>();
    private MapView mapView;
    /**
     * Latest rows from the API; each successful load replaces them rather than appending.
     */
    private List<NearByRepairStationEntity.ItemEntity> stations = new ArrayList<>();
    public AMapLocationClient locationClient;
    /**
     * The single marker for the user's own position; the previous one is removed before a new fix
     * adds another.
     */
    private Marker locationMarker;
    /**
     * False on the load path, where a fix fetches stations; true after the my-location button,
     * where a fix only moves the camera.
     */
    private boolean followLocation = false;
    private StationPagerAdapter adapter;
    /**
     * Shared by requestLocationPermission and setupMyLocationStyle; it is created once and then
     * only re-shown, so its listener comes from whichever method created it first.
     */
    private Dialog permissionDialog;
    /**
     * Set when the user refuses in the dialog or the system returns an empty permission result;
     * after that the dialog is skipped for this fragment's lifetime.
     */
    private boolean permissionDenied = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_repair;
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected void initView(View view) {
        mapView = view.findViewById(R.id.map_view);
        final ViewPager viewPager = view.findViewById(R.id.vp);
        adapter = new StationPagerAdapter();
        viewPager.setAdapter(adapter);
        // Passing null gives the map no saved state to restore; the map must be created before
        // getMap() is used below.
        mapView.onCreate(null);
        // 禁用地图自带的缩放按钮
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        setupMyLocationStyle();
        // Looks up the tapped marker by id in markers and pages to that index, which is valid in
        // the pager because markers and cards are built from the same station list. Returning
        // false leaves the map's own marker-click handling in place.
        mapView.getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (int i = 0; i < markers.size(); i++) {
                    if (TextUtils.equals(marker.getId(), markers.get(i).getId())) {
                        viewPager.setCurrentItem(i);
                    }
                }
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Centers on the selected station at zoom 16; the second move then sets zoom 15,
                // so the camera ends at 15. Position i indexes the fragment's stations, which
                // matches the adapter only while both hold the same rows.
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(stations.get(i).getLat(), stations.get(i).getLng()),
                        16,
                        0,
                        0));
                mapView.getMap().moveCamera(update);
                mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // 定位到我的位置
        view.findViewById(R.id.ll_my_location).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Set before the request so the resulting fix recenters the map instead of
                // reloading stations, and so a refused permission shows a toast.
                followLocation = true;
                requestLocationPermission();
            }
        });
        // 定位到服务点位置
        view.findViewById(R.id.ll_car_location).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // An empty pager means no stations have loaded yet; a current item past the end of
                // stations means the two lists are out of step.
                if (viewPager != null && adapter != null && adapter.getCount() > 0) {
                    int position = viewPager.getCurrentItem();
                    if (stations.size() > position) {
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                new LatLng(stations.get(position).getLat(), stations.get(position).getLng()),
                                16,
                                0,
                                0));
                        mapView.getMap().moveCamera(update);
                        mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
                    } else {
                        showToast("获取服务点位置失败");
                    }
                } else {
                    showToast("暂未获取到服务点");
                }
            }
        });
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Either fine or coarse permission is enough to locate. With neither, the dialog is
        // offered until refused. Once refused, only a button press (followLocation true) produces
        // a toast, and a load stays silent.
        if (!CameraPermissions.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                && !CameraPermissions.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!permissionDenied) {
                if (permissionDialog == null) {
                    // Agreeing asks the system for both permissions under request code 1001, the
                    // code onRequestPermissionsResult checks.
                    permissionDialog = DialogHelper.showPermissionDialog(getActivity(), getString(R.string.intl_permission_sign), "为了在地图上显示维修点和自己所处的位置，需要开启定位权限，是否开启", new DialogHelper.PermissionListener() {
                        @Override
                        public void onRefuse() {
                            permissionDenied = true;
                        }

                        @Override
                        public void onAgree() {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                            }, 1001);
                        }
                    });
                }
                // Keeps the same dialog from being shown twice when this runs again while it is
                // still open.
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            } else {
                if (followLocation) {
                    showToast("暂无定位权限，请在设置中允许打开定位权限");
                }
            }
            return;
        } else {
            initLocationClient();
            // initLocationClient swallows exceptions, so locationClient may still be null here.
            if (locationClient != null) locationClient.startLocation();
        }
    }

    /**
     * Lazily builds a one-shot, high-accuracy client with this fragment as its listener; each
     * later startLocation call reports to onLocationChanged.
     */
    private void initLocationClient() {
        // One client serves every locate request; it is destroyed with the screen.
        if (locationClient != null) {
            return;
        }
        try {
            locationClient = new AMapLocationClient(mapView.getContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix per startLocation call, so a button press or a load produces a single
            // position rather than a stream.
            option.setOnceLocation(true);
            locationClient.setLocationOption(option);
        } catch (Exception e) {
        }
    }

    private void setupMyLocationStyle() {
        // Unlike requestLocationPermission, this needs both fine and coarse permission; with only
        // coarse permission it falls through to the dialog branch.
        if (CameraPermissions.hasPermission(mapView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && CameraPermissions.hasPermission(mapView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AMap aMap = mapView.getMap();
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.interval(5000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            myLocationStyle.myLocationType(6);
            aMap.setMyLocationStyle(myLocationStyle);
            // The built-in location layer stays off; the user's position is drawn as
            // locationMarker in onLocationChanged instead.
            aMap.setMyLocationEnabled(false);
        } else {
            // Same dialog as in requestLocationPermission; if that method created it already, this
            // branch only shows it again.
            if (!permissionDenied) {
                if (permissionDialog == null) {
                    permissionDialog = DialogHelper.showPermissionDialog(getActivity(), getString(R.string.intl_permission_sign), "为了在地图上显示维修点和自己所处的位置，需要开启定位权限，是否开启", new DialogHelper.PermissionListener() {
                        @Override
                        public void onRefuse() {
                            permissionDenied = true;
                        }

                        @Override
                        public void onAgree() {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                            }, 1001);
                        }
                    });
                }
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        // Empties the cards but not the stations list or the markers; those are replaced when the
        // station load for the new fix succeeds.
        adapter.setStations(new ArrayList<NearByRepairStationEntity.ItemEntity>());
        // False so the fix from this request loads stations rather than only moving the camera.
        followLocation = false;
        requestLocationPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view and the location client are released together with the fragment.
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * Removes every old marker before rebuilding, so repeated loads leave no stale pins. New
     * markers follow stations order to keep indexes aligned with the pager. The camera then goes
     * to the first station and ends at zoom 15 after the 16-then-15 pair of moves.
     */
    private void updateMarkers() {
        for (Marker oldMarker : markers) {
            oldMarker.remove();
        }
        markers.clear();
        for (NearByRepairStationEntity.ItemEntity station : stations) {
            Marker marker = mapView.getMap().addMarker(new MarkerOptions().
                    position(new LatLng(station.getLat(), station.getLng())).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.repair_station)).anchor(0.5f, 0.5f));
            markers.add(marker);
        }
        if (stations.size() > 0) {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(stations.get(0).getLat(), stations.get(0).getLng()),
                    16,
                    0,
                    0));
            mapView.getMap().moveCamera(update);
            mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location or a non-zero error code is ignored: no camera move, no load, and the
        // old position marker stays.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            double latitude = aMapLocation.getLatitude();
            double longitude = aMapLocation.getLongitude();
            // Example: after the my-location button, followLocation is true, so the map centers on
            // the fix and stations are not refetched. After onLazyLoad it is false, so the same
            // fix triggers loadNearbyStations.
            if (followLocation) {
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(latitude, longitude),
                        16,
                        0,
                        0));
                mapView.getMap().moveCamera(update);
                mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
            } else {
                loadNearbyStations(latitude, longitude);
            }
            // 显示自己所在的位置
            if (locationMarker != null) {
                locationMarker.remove();
            }
            locationMarker = mapView.getMap().addMarker(new MarkerOptions().
                    position(new LatLng(latitude, longitude)).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.anchor_point)).anchor(0.5f, 0.5f));
        }
    }

    /**
     * 加载附近维修点
     */
    public void loadNearbyStations(double latitude, double longitude) {
        // Requests stations around the fix with the fixed arguments 100 * 1000 (100000), 0 and 10,
        // as RepairStationApi defines them.
        Observable<NearByRepairStationEntity> task = new RepairStationApi().getNearbyStations(latitude, longitude, 100 * 1000, 0, 10);
        DisposableObserver<NearByRepairStationEntity> subscriber = new DisposableObserver<NearByRepairStationEntity>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the observer is only unregistered; stations, markers and cards keep
                // their previous contents.
                removeDisposable(this);
            }

            @Override
            public void onNext(NearByRepairStationEntity data) {
                // A null body or null rows leaves the screen unchanged. Otherwise markers are
                // rebuilt before the adapter copies the list, so both follow the same order.
                removeDisposable(this);
                if (data != null && data.getRows() != null) {
                    stations.clear();
                    stations.addAll(data.getRows());
                    updateMarkers();
                    adapter.setStations(stations);
                }
            }
        };
        // Results arrive on the main thread because onNext touches the map and the adapter. The
        // observer is registered with addDisposable, and each callback that ends the request
        // removes it again.
        task.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        addDisposable(subscriber);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the request code used by both permission dialogs.
        if (requestCode == 1001) {
            boolean granted = false;
            // Permission counts as granted only if every result is PERMISSION_GRANTED. An empty
            // result marks the request as denied, so the dialog is not shown again.
            if (grantResults != null && grantResults.length > 0) {
                granted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                        granted = false;
                        break;
                    }
                }
            } else {
                permissionDenied = true;
                // 没有权限
            }
            // Example: results {DENIED, GRANTED} for fine and coarse leave granted false. Coarse
            // permission is held, so the fix still starts, but setupMyLocationStyle is skipped.
            if (granted) {
                setupMyLocationStyle();
                initLocationClient();
                if (locationClient != null) locationClient.startLocation();
            } else if (CameraPermissions.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Approximate location alone still gives a fix.
                initLocationClient();
                if (locationClient != null) locationClient.startLocation();
            }
        }
    }

    /**
     * Builds one card per station from its own copy of the list, which changes only through
     * setStations.
     */
    public class StationPagerAdapter extends PagerAdapter {
        private List<NearByRepairStationEntity.ItemEntity> stations = new ArrayList<>();

        @Override
        public int getCount() {
            return stations.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the inflated view itself, since instantiateItem returns
            // it.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(container.getContext(), R.layout.item_repair_station, null);
            TextView name = view.findViewById(R.id.tv_name);
            TextView distance = view.findViewById(R.id.tv_distance);
            TextView address = view.findViewById(R.id.tv_address);
            ImageView photo = view.findViewById(R.id.iv_photo);
            name.setText(stations.get(position).getServiceName());
            // Shows the entity's distance value unchanged, wrapped in the "from you … metres"
            // label.
            distance.setText("距离您" + stations.get(position).getDistance() + "米");
            address.setText(stations.get(position).getAddress());
            GlideImageLoader.loadUrlImage(photo, stations.get(position).getMainImage());
            // The click reads stations.get(position) at tap time, so it navigates to whatever
            // station occupies that position in the adapter's list at that moment.
            view.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    StationNavigator.navigateToStation(getActivity(), stations.get(position));
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem, which added this same view to the container.
            container.removeView((View) object);
        }

        public void setStations(List<NearByRepairStationEntity.ItemEntity> stations) {
            // A null list is ignored and keeps the current cards; an empty list clears them, as
            // onLazyLoad does.
            if (stations != null) {
                this.stations.clear();
                this.stations.addAll(stations);
                notifyDataSetChanged();
            }
        }
    }
}
