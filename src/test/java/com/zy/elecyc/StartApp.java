package com.zy.elecyc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import vehicle.Vehicle;
import vehicle.VehicleRig;

/**
 * The app's start, run as it runs here (Robolectric is the host); not part of the test suite.
 * mvn -q test -Dtest=StartApp [-Dstart.locale=zh-CN] [-Dstart.user=phone:password]
 *     [-Dstart.devices=name,name] [-Dstart.shareTip=TYPE:RID:HTML] [-Dstart.vehicle=true]
 *     [-Dstart.steps="tap:Agree;type:@et_phone=13800000000;wait:1000"]
 * Steps: tap:TEXT or tap:@id, type:@id=TEXT, code:@id=PHONE (types the last SMS code the backend
 * stand-in sent to PHONE; "+49 PHONE" overseas), bind:NAME (binds a vehicle to the user on the
 * stand-in and refreshes the device list, as the add-device page does), wait:MILLIS, until:TEXT
 * (waits, at most 30 s, until TEXT or @id shows), back. The screen, dialog and toast are printed
 * after the start and after every step.
 * start.vehicle puts the stand-in vehicle of the first device near the phone (MAC
 * C0:FF:EE:00:00:01, name GML-1, password 123456), with the phone's Bluetooth on and the app's
 * Bluetooth permissions granted; the commands it received are printed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The app logs every HTTP exchange; the start prints screens only.
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
        BackendServer backend = AppDriver.backend();
        AppDriver.setLocale(System.getProperty("start.locale", "zh-CN"));
        String user = System.getProperty("start.user", "");
        // With no start.user this is "", so the share tip and bind steps then use an empty phone.
        String phone = user.split(":")[0];
        Vehicle vehicle = null;
        if (!user.isEmpty()) {
            String[] parts = user.split(":");
            // Without a third part the name is the phone. A user with no colon throws here.
            backend.addUser(parts[0], parts[1], parts.length > 2 ? parts[2] : parts[0]);
            String devices = System.getProperty("start.devices", "");
            int n = 0;
            // An empty property splits to [""], which the trim check skips.
            for (String name : devices.split(",")) {
                if (!name.trim().isEmpty()) {
                    n++;
                    // The id is built from the last four digits of the phone and the device count.
                    // For example, 13800000000 with n=1 gives D00001. A phone shorter than four
                    // characters throws.
                    String did = "D" + parts[0].substring(parts[0].length() - 4) + n;
                    // Only the first device gets the vehicle.
                    boolean withVehicle = n == 1 && Boolean.getBoolean("start.vehicle");
                    backend.addDevice(parts[0], did, name.trim(), 1, withVehicle ? "GML-1" : "GX-" + n);
                    if (withVehicle) {
                        backend.setBluetooth(did, "C0:FF:EE:00:00:01", "123456");
                        vehicle = VehicleRig.nearThePhone("C0:FF:EE:00:00:01", "GML-1", "123456", false);
                    }
                }
            }
        }
        // The limit of 3 keeps colons inside the HTML. Note that tip[1] (RID) is passed before
        // tip[0] (TYPE), and a non-number throws.
        String[] tip = System.getProperty("start.shareTip", "").split(":", 3);
        if (tip.length == 3) {
            backend.setShareTip(phone, Integer.parseInt(tip[1]), Integer.parseInt(tip[0]), tip[2]);
        }
        System.out.println("backend stand-in: " + backend.getBaseUrl());
        // Launch comes after all backend setup, so the first screen already sees the user and
        // devices.
        AppDriver app = new AppDriver().launch();
        System.out.print(app.describe());
        for (String step : System.getProperty("start.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("-- " + step);
            if (step.equals("back")) {
                app.back();
            } else if (step.startsWith("tap:")) {
                app.tap(step.substring(4));
            } else if (step.startsWith("bind:")) {
                // What the add-device page does: binds the vehicle on the server, then asks the app
                // to refresh its device list.
                backend.addDevice(phone, "DB" + phone.replaceAll("\\D", ""), step.substring(5), 1, "GX-B");
                bus.EventBus.getDefault().post(new com.zy.elecyc.module.system.entity.RefreshDeviceEvent());
                app.settle();
            } else if (step.startsWith("wait:")) {
                app.waitFor(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("until:")) {
                String text = step.substring(6);
                // The wait gives up after 30 s without failing.
                VehicleRig.waitUntil(app, () -> app.has(text)); // the screen is printed either way
            } else if (step.startsWith("type:") || step.startsWith("code:")) {
                // Without '=' the substring below throws. The value is everything after the first
                // '=', so it may itself contain '='. "type:" and "code:" are both five characters,
                // so substring(5) fits either.
                int eq = step.indexOf('=');
                String value = step.substring(eq + 1);
                app.type(step.substring(5, eq), step.startsWith("code:") ? backend.lastCode(value) : value);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.print(app.describe());
        }
        if (vehicle != null) {
            System.out.println("vehicle received: " + vehicle.commands());
        }
    }
}
