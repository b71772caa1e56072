/*
 * Checks that a track added on the backend and opened from the web track list through an
 * openTrajectoryPage message is drawn as one polyline with start and end markers and a time range,
 * and that the replay control animates and pauses that line. The private line helper always reads
 * the first polyline's points, so every assertion depends on the activity keeping its route as
 * polyline 0.
 */
package com.zy.elecyc.module.home.ui;

import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.R;
import com.zy.elecyc.module.system.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrajectoryActivityTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
    }

    @After
    public void tearDown() {
        app.close();
    }

    private List<LatLng> line(AMap map) {
        return map.getPolylines().get(0).getOptions().getPoints();
    }

    @Test
    public void aTripFromTheTrackListIsDrawnAndReplays() throws Exception {
        BackendServer backend = MapRuns.signIn("13900000821", "DTR821");
        // Eight points spaced one thousandth of a degree apart in latitude: point i sits at 30.27
        // + i × 0.001, so the last one is at 30.277, which the line and end-marker checks expect.
        double[][] points = new double[8][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new double[]{30.27 + i * 0.001, 120.15, 20 + i};
        }
        int tid = backend.addTrack("DTR821", "2026-05-01 08:00:00", 30, "A", "B", points);
        app.launch().waitFor(1000).tap("行驶轨迹");
        assertEquals(WebViewActivity.class, app.current().getClass());
        // This is the message the web track list posts, carrying the new track's id, and it is
        // what opens the trajectory page.
        AppDriver.postMessage(app.current(), "{\"method\":\"openTrajectoryPage\",\"params\":{\"tid\":" + tid + "}}");
        app.settle();

        assertEquals(TrajectoryActivity.class, app.current().getClass());
        AMap map = MapRuns.mapOf(app.current());
        assertEquals(8, line(map).size());
        assertEquals(30.277, line(map).get(7).latitude, 1e-9);
        assertEquals(30.27, MapRuns.markers(map, R.drawable.trajectory_start_point).get(0).getOptions().getPosition().latitude, 1e-9);
        assertEquals(30.277, MapRuns.markers(map, R.drawable.trajectory_end_point).get(0).getOptions().getPosition().latitude, 1e-9);
        assertTrue(app.has("回放结束"));
        // The asserted span of 3 min 30 s equals seven 30 s gaps between the eight points, using
        // the 30 passed to addTrack.
        assertTrue(app.has("2026-05-01 08:00:00 - 2026-05-01 08:03:30"));

        // play: the line starts over and grows a point every 200 ms; a second tap pauses it
        android.view.View play = ((ViewGroup) app.current().findViewById(R.id.ll_bottom)).getChildAt(0);
        play.performClick();
        app.settle();
        assertTrue(app.has("回放中"));
        assertTrue(line(map).size() < 8);
        app.waitFor(500);
        // At one point per 200 ms, a 500 ms wait adds about two points, so the count must be above
        // one but still short of all eight.
        int shown = line(map).size();
        assertTrue(shown > 1 && shown < 8);
        play.performClick();
        app.settle();
        assertTrue(app.has("已暂停"));
        // Read again after the pause has settled, so the 500 ms wait that follows must leave the
        // count unchanged.
        shown = line(map).size();
        app.waitFor(500);
        assertEquals(shown, line(map).size());
    }
}
