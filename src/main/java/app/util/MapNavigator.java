/*
 * Starts turn-by-turn navigation in an installed third-party map app, or shows a toast when the
 * coordinates are invalid or the app is missing. PackageUtil.isAppInstalled checks installation by
 * package name, and each navigate method builds that app's own uri scheme from latitude and
 * longitude.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zy.elecyc.AppContext;
import com.zy.elecyc.R;

public class MapNavigator {

    public static boolean isAmapInstalled(Activity activity) {
        return PackageUtil.isAppInstalled(activity,"com.autonavi.minimap");
    }

    public static boolean isBaiduMapInstalled(Activity activity) {
        return PackageUtil.isAppInstalled(activity,"com.baidu.BaiduMap");
    }

    public static void navigateWithAmap(Activity activity, Double latitude, Double longitude) {
        // Null, zero and negative values are all rejected, so both coordinates must be strictly
        // positive; a destination with latitude 0 is refused.
        if(null == latitude ||null == longitude || latitude <= 0 || longitude <=0){
            ToastUtils.show(AppContext.getInstance().getString(R.string.home_map_navi_params_error));
            return;
        }
        if (isAmapInstalled(activity)) {
            Uri uri = Uri.parse("androidamap://navi?" + "sourceApplication=" + "demoapp" + "&lat=" + latitude + "&lon=" + longitude + "&dev=" + "0" + "&style=" + "2");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // Pinning the package keeps the view intent from resolving to another app, and a
            // failed start is caught and reported by toast.
            intent.setPackage("com.autonavi.minimap");
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(AppContext.getInstance().getString(R.string.home_map_amap_navi_failed));
            }
        } else {
            ToastUtils.show(AppContext.getInstance().getString(R.string.home_map_navi_uninstall_amap));
        }
    }

    public static void navigateWithBaiduMap(Activity activity, Double latitude, Double longitude) {
        if(null == latitude ||null == longitude || latitude <= 0 || longitude <=0){
            ToastUtils.show(AppContext.getInstance().getString(R.string.home_map_navi_params_error));
            return;
        }
        // The destination goes out as "lat,lng" in one parameter, with driving mode.
        if (isBaiduMapInstalled(activity)) {
            Intent intent = new Intent();
            // Coordinates are sent as BD-09, so callers must convert GCJ-02 positions first.
            intent.setData(Uri.parse("baidumap://map/direction?" + "destination=" + latitude + "," + longitude + "&" + "coord_type=bd09ll" + "&" + "mode=driving" + "&" + "src=demoapp" + "#Intent;" + "scheme=bdapp;" + "package=com.baidu.BaiduMap;" + "end"));
            activity.startActivity(intent);
        } else {
            ToastUtils.show(AppContext.getInstance().getString(R.string.home_map_navi_uninstall_baidu_map));
        }
    }
}
