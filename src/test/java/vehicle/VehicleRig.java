package vehicle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.widget.cachewebview.CacheWebView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ble.BleManager;
import app.bluetooth.util.BluetoothUtils;
import app.session.UserManager;
import app.util.ConnectionChecker;
import app.web.WebLauncher;
import bus.EventBus;
import command.CommandFactory;
import repository.DeviceRepository;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up for the vehicle link: a signed-in user whose device is the stand-in vehicle, the
 * phone's Bluetooth on and its permissions granted, and helpers for the H5 page's bridge.
 */
public final class VehicleRig {
    private static int users;

    private VehicleRig() {
    }

    /** Forgets the previous test's link: the app keeps it in singletons (one on the bus). */
    public static void reset() {
        try {
            Field f = CommandFactory.class.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) != null) EventBus.getDefault().unregister(f.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppDriver.setStatic(CommandFactory.class, "instance", null);
        AppDriver.setStatic(BleManager.class, "instance", null);
        AppDriver.setStatic(BluetoothUtils.class, "lastActionTime", -1L);
    }

    /**
     * A new user signed in as the login does, owning device did of the given type whose vehicle
     * (MAC, name, password) stands near the phone; returns that vehicle.
     */
    public static Vehicle signedInWithVehicle(String did, int type, String password) {
        AppDriver.setLocale("zh-CN");
        reset();
        String phone = "1360000" + String.format("%04d", ++users);
        String mac = String.format("C0:FF:EE:00:%02X:%02X", users / 256, users % 256);
        AppDriver.backend().addUser(phone, "pw123456", "rider");
        AppDriver.backend().addDevice(phone, did, "E-Bike", type, "GML-" + did);
        AppDriver.backend().setBluetooth(did, mac, password);
        ConnectionChecker.init(RuntimeEnvironment.getApplication()); // as the splash does
        UserManager.saveUser(new DeviceRepository().login(phone, "pw123456").blockingFirst());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Vehicle.bluetooth(true);
        return type == 2 || type == 3 ? Vehicle.attachJieli(mac, "GML-" + did, password) : Vehicle.attach(mac, "GML-" + did, password);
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
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            app.waitFor(200);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("never happened; " + app.describe());
    }

    /** Opens an H5 page in the app's container, as the home page's tiles do. */
    public static Activity page(AppDriver app, String url) {
        WebLauncher.open(app.current() != null ? app.current() : RuntimeEnvironment.getApplication(), WebLauncher.buildNativeUrl(url));
        app.settle();
        return app.current();
    }

    public static String lastJs(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    public static WebView webView(Activity page) {
        CacheWebView web = page.findViewById(R.id.common_web_view);
        return (WebView) web.getView();
    }

    /** What a page does with window.android.postMessage(json); returns the javascript: URLs loaded meanwhile. */
    public static List<String> post(AppDriver app, Activity page, String json) {
        webView(page).loadUrl("about:blank"); // so that a repeated answer shows too
        try {
            Object bridge = shadowOf(webView(page)).getJavascriptInterface("android");
            Method postMessage = bridge.getClass().getDeclaredMethod("postMessage", String.class);
            postMessage.setAccessible(true);
            postMessage.invoke(bridge, json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return run(app, page);
    }

    /**
     * Runs the main looper task by task until the app is quiet (network replies included), noting
     * every javascript: URL the page is given.
     */
    public static List<String> run(AppDriver app, Activity page) {
        List<String> js = new ArrayList<>();
        String last = shadowOf(webView(page)).getLastLoadedUrl();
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
            if (now != null && !now.equals(last) && now.startsWith("javascript:")) {
                js.add(now.substring("javascript:".length()));
            }
            last = now;
        }
        app.settle();
        return js;
    }
}
