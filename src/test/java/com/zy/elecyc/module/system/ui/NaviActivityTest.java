/*
 * Drives NaviActivity with an intent that carries start and end coordinates, and checks what it
 * forwards to the connected vehicle. Each turn update becomes a comma-separated instruction
 * string. Arrival, cancel from the navigation view and closing the activity each send the same end
 * string. setUp signs in a rider and brings the vehicle to the home page first, so the activity
 * has a link to write to. The last test checks that starting navigation launches two foreground
 * services in a fixed order and schedules a keep-alive job.
 */
package com.zy.elecyc.module.system.ui;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviInfo;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.common.keeplive.KeepAliveJobService;
import com.zy.elecyc.common.keeplive.LocalForegroundService;
import com.zy.elecyc.common.keeplive.RemoteForegroundService;
import com.zy.elecyc.module.home.ui.MapRuns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vehicle.Vehicle;
import vehicle.VehicleRig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviActivityTest {
    private final AppDriver app = new AppDriver();
    private Vehicle vehicle;

    @Before
    public void setUp() {
        // A signed-in rider whose vehicle is connected and verified, as from the home page.
        vehicle = VehicleRig.signedInWithVehicle("V5001", 1, "246810");
        VehicleRig.home(app, vehicle);
    }

    @After
    public void tearDown() {
        app.close();
    }

    private String sent() {
        // Settles first so that the activity's write reaches the vehicle before its last
        // navigation string is read.
        app.settle();
        return vehicle.navigation();
    }

    private AMapNavi ride() throws Exception {
        app.start(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)
                .putExtra("extra_start_position", new LatLng(30.2741, 120.1551))
                .putExtra("extra_end_position", new LatLng(30.2841, 120.1551)));
        // The activity and the test share the AMapNavi singleton for the application, so the
        // returned instance is the one the activity started and can be fed simulated updates.
        return AMapNavi.getInstance(RuntimeEnvironment.getApplication());
    }

    private static NaviInfo turn(int icon, int metres, int seconds) {
        NaviInfo info = new NaviInfo();
        info.setIconType(icon);
        info.setCurStepRetainDistance(metres);
        info.setPathRetainTime(seconds);
        return info;
    }

    @Test
    public void eachTurnUpdateIsSentToTheVehicle() throws Exception {
        AMapNavi navi = ride();
        assertEquals(30.2741, navi.getRouteStart().getLatitude(), 1e-9);
        assertEquals(30.2841, navi.getRouteEnd().getLatitude(), 1e-9);
        assertTrue(navi.isNaviRunning());

        navi.simulateNaviInfo(turn(2, 250, 3599));
        // 3599 s is 59 min 59 s but is sent as 01 hours and 00 minutes, and 125 s (2 min 5 s) is
        // sent as 00,03, so remaining time is rounded up to the whole minute.
        assertEquals("W,L,250,01,00", sent());
        navi.simulateNaviInfo(turn(3, 45, 125));
        assertEquals("W,R,045,00,03", sent());
        navi.simulateNaviInfo(turn(9, 1500, 7200));
        // 1500 m does not fit in three digits and is sent as 999, while 45 and 5 are zero-padded
        // to 045 and 005.
        assertEquals("W,F,999,02,00", sent());
        navi.simulateNaviInfo(turn(8, 5, 36000));
        assertEquals("W,B,005,10,00", sent());
        navi.simulateNaviInfo(turn(4, 80, 60));
        // Icon 4 leaves the previous string in place, so that update is not forwarded to the
        // vehicle.
        assertEquals("W,B,005,10,00", sent());
    }

    @Test
    public void arrivalCancelAndLeavingTellTheVehicleNavigationEnded() throws Exception {
        AMapNavi navi = ride();
        navi.simulateNaviInfo(turn(2, 250, 600));
        navi.simulateArrive();
        assertEquals("W,N,000", sent());
        app.close();

        navi = ride();
        navi.simulateNaviInfo(turn(2, 250, 600));
        MapRuns.find(app.current().getWindow().getDecorView(), AMapNaviView.class).simulateNaviCancel();
        assertEquals("W,N,000", sent());
        // Cancel from the navigation view also closes the page, which leaves no current activity.
        assertNull(app.settle().current());

        navi = ride();
        navi.simulateNaviInfo(turn(2, 250, 600));
        app.close();
        assertEquals("W,N,000", sent());
        // Closing the activity both tells the vehicle and stops navigation.
        assertFalse(navi.isNaviRunning());
    }

    @Test
    public void navigationKeepsTheAppAlive() throws Exception {
        ride();
        Application context = RuntimeEnvironment.getApplication();
        // getNextStartedService returns services in the order they were started, so the local
        // service must start before the remote one.
        assertEquals(LocalForegroundService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(RemoteForegroundService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(KeepAliveJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // The remote service is declared to run in its own process, whose name ends in :remote.
        assertTrue(context.getPackageManager().getServiceInfo(new android.content.ComponentName(context, RemoteForegroundService.class), 0).processName.endsWith(":remote"));
    }
}
