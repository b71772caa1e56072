/*
 * Plays back one trip's track on a map. The constructor fetches the trip; on arrival the points
 * are copied, a running-length table is built, the totals and average speed are set and the whole
 * track is shown as finished. onViewClick replays it, adding one point every 200 ms from an Rx
 * interval and updating the driven distance and current speed, and a second tap pauses it. The
 * shared playIndex records how far playback got, and setTrajectoryPoints draws whatever list the
 * points binding holds.
 */
package app.device.control;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zy.elecyc.AppContext;
import com.zy.elecyc.R;
import com.zy.elecyc.module.home.entity.TrajectoryDetailEntity;
import com.zy.elecyc.module.home.ui.NaviSelectPositionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.device.DeviceApi;
import app.util.GlideImageLoader;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

/**
 * 轨迹回放：加载一条行程的轨迹点并在地图上画出，播放时逐点画出并显示已行驶的距离和速度。
 */
public class TrajectoryViewModel {

    /**
     * 回放是否暂停（未播放）
     */
    public final ObservableBoolean paused = new ObservableBoolean(true);
    /**
     * 已回放的里程（千米）
     */
    public final ObservableField<String> distance = new ObservableField<>("0");
    /**
     * 总里程，接在已回放里程后面显示
     */
    public final ObservableField<String> total = new ObservableField<>("/0km");
    /**
     * 当前点的速度
     */
    public final ObservableField<String> speed = new ObservableField<>("");
    /**
     * 行程的起止时间
     */
    public final ObservableField<String> time = new ObservableField<>("");
    /**
     * 平均速度
     */
    public final ObservableField<String> average = new ObservableField<>("");
    /**
     * 回放状态
     */
    public final ObservableField<String> status = new ObservableField<>("");
    /**
     * 地图上画出的轨迹点
     */
    public final ObservableField<List<TrajectoryDetailEntity.Point>> points = new ObservableField<>();

    private final int tid;
    /**
     * Points of the loaded trip in the server's order; empty until a load succeeds.
     */
    private List<TrajectoryDetailEntity.Point> allPoints = new ArrayList<>();
    /** metersTo[i]: length in metres of the track up to point i. */
    private double[] metersTo = new double[0];
    /**
     * Number of points currently shown. It equals the point count once a load finishes or playback
     * ends, which makes the next play restart from the beginning.
     */
    private int playIndex;
    private Disposable playDisposable;

    public TrajectoryViewModel(int tid) {
        this.tid = tid;
        loadTrajectory();
    }

    private void loadTrajectory() {
        status.set(AppContext.getContext().getString(R.string.home_trajectory_loading));
        new DeviceApi().getTrajectoryDetail(tid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TrajectoryDetailEntity>() {
                    @Override
                    public void onNext(TrajectoryDetailEntity trajectory) {
                        // The observer disposes itself on its first result or error, so only one
                        // response is handled.
                        dispose();
                        // A null body or point list leaves the totals at their defaults and shows
                        // the empty status.
                        if (trajectory == null || trajectory.getPoints() == null) {
                            status.set(AppContext.getContext().getString(R.string.home_trajectory_empty));
                            return;
                        }
                        allPoints = new ArrayList<>(trajectory.getPoints());
                        // metersTo[0] stays 0 and each later entry adds the distance from the
                        // previous point, e.g. legs of 300 m and 450 m give 0, 300 and 750.
                        metersTo = new double[allPoints.size()];
                        for (int i = 1; i < allPoints.size(); i++) {
                            TrajectoryDetailEntity.Point a = allPoints.get(i - 1);
                            TrajectoryDetailEntity.Point b = allPoints.get(i);
                            metersTo[i] = metersTo[i - 1] + NaviSelectPositionActivity.calculateDistance(a.getLng(), a.getLat(), b.getLng(), b.getLat());
                        }
                        time.set((TextUtils.isEmpty(trajectory.getStartTime()) ? "" : trajectory.getStartTime())
                                + " - " + (TextUtils.isEmpty(trajectory.getEndTime()) ? "" : trajectory.getEndTime()));
                        // With all points counted, the total and the driven distance are equal, so
                        // the loaded track reads as fully played: 750 m gives 0.75 for both.
                        String km = kmTo(allPoints.size());
                        total.set("/" + km + "km");
                        distance.set(km);
                        // The average is the plain mean of the points' speeds rounded to one
                        // decimal: speeds 10, 15 and 20 give 15.0; an empty list gives 0.
                        double sum = 0;
                        for (TrajectoryDetailEntity.Point point : allPoints) {
                            sum += point.getSpeed();
                        }
                        average.set(AppContext.getContext().getString(R.string.home_trajectory_average,
                                DeviceControlViewModel.formatDecimal(allPoints.isEmpty() ? 0 : Math.round(sum / allPoints.size() * 10) / 10.0)));
                        // Marks the track as fully shown, so the first tap restarts playback
                        // rather than continuing it.
                        playIndex = allPoints.size();
                        points.set(allPoints);
                        status.set(AppContext.getContext().getString(R.string.home_trajectory_finished));
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                        status.set(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Plays the track from its start (or on from where it was paused), drawing one more point every
     * 200 ms; a second tap pauses it.
     */
    public void onViewClick(View view) {
        // With fewer than two points there is no line to play, so taps do nothing.
        if (allPoints.size() < 2) {
            return;
        }
        // A tap while playing only pauses; playIndex keeps its value, so the next tap continues
        // from there.
        if (!paused.get()) {
            stop(R.string.home_trajectory_paused);
            return;
        }
        // After the end, the replay starts over from the first point alone.
        if (playIndex >= allPoints.size()) {
            playIndex = 1;
        }
        paused.set(false);
        status.set(AppContext.getContext().getString(R.string.home_trajectory_playing));
        // Shows the current frame at once, since the first interval tick comes only after 200 ms.
        showUpTo(playIndex);
        playDisposable = Observable.interval(200, 200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        playIndex++;
                        showUpTo(playIndex);
                        // Stops after the tick that reveals the last point, so a 5-point track
                        // takes four ticks after a restart.
                        if (playIndex >= allPoints.size()) {
                            stop(R.string.home_trajectory_finished);
                        }
                    }
                });
    }

    /**
     * Ends the interval and flips back to paused; used both for a tap that pauses and for reaching
     * the end, with a different status text.
     */
    private void stop(int statusRes) {
        if (playDisposable != null) {
            playDisposable.dispose();
            playDisposable = null;
        }
        paused.set(true);
        status.set(AppContext.getContext().getString(statusRes));
    }

    /**
     * Sets a new list object each time, as ObservableField skips a set of the same reference, then
     * updates the distance up to and the speed at the last shown point; count must be at least 1.
     */
    private void showUpTo(int count) {
        int end = Math.min(count, allPoints.size());
        List<TrajectoryDetailEntity.Point> shown = new ArrayList<>(allPoints.subList(0, end));
        points.set(shown);
        distance.set(kmTo(end));
        speed.set(DeviceControlViewModel.formatDecimal(allPoints.get(end - 1).getSpeed()) + "km/h");
    }

    /**
     * Length of the track's first count points in km, to two decimals.
     */
    private String kmTo(int count) {
        // Rounds to tens of metres: 1234.5 m gives 123.45, rounded to 123, then 1.23 km; a count
        // below 1 gives 0.
        return DeviceControlViewModel.formatDecimal(count < 1 ? 0 : Math.round(metersTo[count - 1] / 10) / 100.0);
    }

    private static LatLng toLatLng(TrajectoryDetailEntity.Point point) {
        return new LatLng(point.getLat(), point.getLng());
    }

    /**
     * Draws the points as a line with a start and an end marker, replacing what was drawn before.
     */
    public static void setTrajectoryPoints(MapView mapView, List<TrajectoryDetailEntity.Point> points) {
        // The previous polyline and both markers are kept together in the view's tag, so each call
        // first removes them.
        Object old = mapView.getTag(R.id.map_view);
        if (old instanceof Object[]) {
            for (Object overlay : (Object[]) old) {
                if (overlay instanceof Polyline) {
                    ((Polyline) overlay).remove();
                } else if (overlay instanceof Marker) {
                    ((Marker) overlay).remove();
                }
            }
        }
        // Cleared before the empty check, so a null or empty list leaves the map with no track.
        mapView.setTag(R.id.map_view, null);
        if (points == null || points.isEmpty()) {
            return;
        }
        List<LatLng> line = new ArrayList<>();
        for (TrajectoryDetailEntity.Point point : points) {
            line.add(toLatLng(point));
        }
        Polyline polyline = mapView.getMap().addPolyline(new PolylineOptions().addAll(line).width(12).color(Color.parseColor("#FF6349C8")));
        // The start marker sits on the first point and the end marker on the last point shown, so
        // during playback the end marker follows the replay.
        Marker start = mapView.getMap().addMarker(new MarkerOptions().position(line.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.trajectory_start_point)).anchor(0.5f, 0.5f));
        Marker end = mapView.getMap().addMarker(new MarkerOptions().position(line.get(line.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.trajectory_end_point)).anchor(0.5f, 0.5f));
        mapView.setTag(R.id.map_view, new Object[]{polyline, start, end});
        // Only the first drawing centres the map, so a replay does not pull the camera back.
        if (!(old instanceof Object[])) {
            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLng(line.get(0)));
            mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    /**
     * Loads the image at url; without an image url the bundled car icon shows.
     */
    public static void setImageUrl(ImageView imageView, String url) {
        // Only http and https addresses are loaded; null or any other text falls back to the
        // bundled car icon.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            GlideImageLoader.loadUrlImage(imageView, url);
        } else {
            imageView.setImageResource(R.drawable.car_online);
        }
    }
}
