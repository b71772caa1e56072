/*
 * Converts a coordinate by treating (lng, lat) as a polar radius and angle, nudging both slightly,
 * then adding fixed offsets; the result array is ordered [lat, lng].
 */
package app.util;

public class CoordinateConverter {

    public static double X_PI = Math.PI * 3000.0 / 180.0;

    public static double[] gcj02ToBd09(double lat, double lng) {
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;

        double[] ret = new double[2];

        ret[0] = bd_lat;
        ret[1] = bd_lng;
        return ret;
    }
}
