package navigation;

import android.app.Activity;

import com.zy.elecyc.R;
import com.zy.elecyc.module.repair.entity.NearByRepairStationEntity;

import app.util.CoordinateConverter;
import app.util.MapNavigator;
import app.util.ToastUtils;

/**
 * Navigation to a repair station in a map app: Amap when it is installed, else Baidu Maps (with the
 * station's GCJ-02 position converted to BD-09).
 */
public class StationNavigator {

    /**
     * Amap gets the station's GCJ-02 position unchanged; only the Baidu branch converts to BD-09.
     * With neither app installed, only a toast is shown.
     */
    public static void navigateToStation(Activity activity, NearByRepairStationEntity.ItemEntity station) {
        if (MapNavigator.isAmapInstalled(activity)) {
            MapNavigator.navigateWithAmap(activity, station.getLat(), station.getLng());
        } else if (MapNavigator.isBaiduMapInstalled(activity)) {
            double[] bd09 = CoordinateConverter.gcj02ToBd09(station.getLat(), station.getLng());
            MapNavigator.navigateWithBaiduMap(activity, bd09[0], bd09[1]);
        } else {
            ToastUtils.show(activity.getString(R.string.home_map_navi_no_app));
        }
    }
}
