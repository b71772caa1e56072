package vehicle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.zy.elecyc.AppDriver.webView;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up for the vehicle link: a signed-in user whose device is the stand-in vehicle, the
 * phone's Bluetooth on and its permissions granted, and helpers for the H5 page's bridge.
 */
public final class VehicleRig {
    private static int users;

    private VehicleRig() {
    }

    /**
     * A new user signed in as the login does, owning device did of the given type whose vehicle
     * (MAC, name, password) stands near the phone; returns that vehicle.
     */
    public static Vehicle signedInWithVehicle(String did, int type, String password) {
        AppDriver.setLocale("zh-CN");
        // The counter is static, so every rig user in the JVM gets a new 11-digit phone starting
        // with 1. For example, user 1 gets 13600000001. Past 9999 users the number grows to 12
        // digits.
        String phone = "1360000" + String.format("%04d", ++users);
        // The MAC is derived from the same counter, so it stays unique up to 65535 users. For
        // example, user 300 gets C0:FF:EE:00:01:2C.
        String mac = String.format("C0:FF:EE:00:%02X:%02X", users / 256, users % 256);
        AppDriver.backend().addUser(phone, "pw123456", "rider");
        AppDriver.backend().addDevice(phone, did, "E-Bike", type, "GML-" + did);
        AppDriver.backend().setBluetooth(did, mac, password);
        AppDriver.signIn(phone, "pw123456");
        // Types 2 and 3 are attached as JieLi vehicles; every other type is attached as a plain
        // one.
        return nearThePhone(mac, "GML-" + did, password, type == 2 || type == 3);
    }

    /**
     * The vehicle (MAC, name, password; a JieLi one or not) near the phone, whose Bluetooth is on
     * and whose app has the permissions a scan and a link need.
     */
    public static Vehicle nearThePhone(String mac, String name, String password, boolean jieli) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Vehicle.bluetooth(true);
        return jieli ? Vehicle.attachJieli(mac, name, password) : Vehicle.attach(mac, name, password);
    }

    /** Opens the main tabs; the home page finds, bonds, connects and verifies the vehicle. */
    public static MainTabActivity home(AppDriver app, Vehicle vehicle) {
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        until(app, vehicle::isVerified);
        app.waitFor(1000);
        return (MainTabActivity) app.current();
    }

    /** Lets the app run (clock and network) until the condition holds; fails after 30 s. */
    public static void until(AppDriver app, BooleanSupplier condition) {
        if (!waitUntil(app, condition)) throw new AssertionError("never happened; " + app.describe());
    }

    /** Lets the app run (clock and network) until the condition holds, at most 30 s; whether it came to hold. */
    public static boolean waitUntil(AppDriver app, BooleanSupplier condition) {
        // 150 waits of 200 ms cap the wait at 30 s of app time. The condition is checked once more
        // after the last wait.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            app.waitFor(200);
        }
        return condition.getAsBoolean();
    }

    /** What a page does with window.android.postMessage(json); returns the javascript: URLs loaded meanwhile. */
    public static List<String> post(AppDriver app, Activity page, String json) {
        webView(page).loadUrl("about:blank"); // so that a repeated answer shows too
        AppDriver.postMessage(page, json);
        return run(app, page);
    }

    /**
     * Runs the main looper task by task until the app is quiet (network replies included), noting
     * every javascript: URL the page is given.
     */
    public static List<String> run(AppDriver app, Activity page) {
        List<String> js = new ArrayList<>();
        String last = shadowOf(webView(page)).getLastLoadedUrl();
        // Quiet means 15 idle checks in a row, each with 20 ms of real sleep, so network replies
        // coming from other threads can still post work. Any task that runs resets the count.
        for (int quiet = 0; quiet < 15; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                quiet = 0;
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            String now = shadowOf(webView(page)).getLastLoadedUrl();
            // Only a change of the last loaded URL counts, so the same javascript: URL loaded
            // twice in a row is recorded once.
            if (now != null && !now.equals(last) && now.startsWith("javascript:")) {
                js.add(now.substring("javascript:".length()));
            }
            last = now;
        }
        app.settle();
        return js;
    }
}
