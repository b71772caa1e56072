package com.zy.elecyc.module.system.ui;

import android.content.Intent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviInfo;
import com.zy.elecyc.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vehicle.Vehicle;
import vehicle.VehicleRig;

import static org.junit.Assert.assertEquals;

/** Ride navigation's turn information reaches the vehicle's display over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class NaviTurnMessagesTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
        AMapNavi.destroy();
    }

    private void turn(int icon, int metres, int seconds) throws Exception {
        NaviInfo info = new NaviInfo();
        info.setIconType(icon);
        info.setCurStepRetainDistance(metres);
        info.setPathRetainTime(seconds);
        AMapNavi.getInstance(app.current()).simulateNaviInfo(info);
        app.settle();
    }

    @Test
    public void turnsReachTheVehicleAndArrivalClearsTheDisplay() throws Exception {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V5001", 1, "246810");
        VehicleRig.home(app, vehicle);
        app.start(new Intent(app.current(), NaviActivity.class)
                .putExtra("extra_start_position", new LatLng(30.0, 120.0))
                .putExtra("extra_end_position", new LatLng(30.01, 120.01)));

        turn(2, 50, 300);
        assertEquals("W,L,050,00,05", vehicle.navigation());
        turn(3, 1200, 3661);
        assertEquals("W,R,999,01,02", vehicle.navigation());
        turn(8, 5, 59);
        assertEquals("W,B,005,00,01", vehicle.navigation());
        AMapNavi.getInstance(app.current()).simulateArrive();
        app.settle();
        assertEquals("W,N,000", vehicle.navigation());
    }
}
