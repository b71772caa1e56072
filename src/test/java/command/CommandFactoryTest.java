package command;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ble.BleManager;

import vehicle.Vehicle;
import vehicle.VehicleRig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle link as the home page drives it: find, bond, connect, verify, and keep it. */
@RunWith(RobolectricTestRunner.class)
public class CommandFactoryTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * How many commands the vehicle received with the given prefix.
     */
    private static int count(Vehicle vehicle, String prefix) {
        return vehicle.commands(prefix).size();
    }

    @Test
    public void homePageFindsBondsConnectsAndVerifiesTheVehicle() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V1001", 1, "246810");
        VehicleRig.home(app, vehicle);

        assertTrue(app.has("已连接"));
        assertTrue(CommandFactory.getInstance().isOnline());
        assertTrue(BluetoothAdapter.getDefaultAdapter().getBondedDevices().stream().anyMatch(d -> d.getAddress().equals(vehicle.mac)));
        // A command of "8," and six digits comes first; the password command follows it.
        assertTrue(vehicle.commands().get(0).matches("8,\\d{6}"));
        assertEquals("P,246810", vehicle.commands().get(1));
    }

    @Test
    public void wrongPasswordShowsVerifyFailedAndLetsTheLinkGo() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V1002", 1, "111111");
        // The backend's Bluetooth password replaces the one the vehicle holds, so the app sends
        // 999999 and is refused.
        AppDriver.backend().setBluetooth("V1002", vehicle.mac, "999999");
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        VehicleRig.until(app, () -> app.has("验证失败"));

        assertEquals("P,999999", vehicle.commands().get(1));
        assertFalse(vehicle.isConnected());
        assertFalse(CommandFactory.getInstance().isOnline());
    }

    @Test
    public void vehicleWithoutPasswordTakesTheNonceAsItsPassword() {
        // With an empty password the vehicle takes a 12-character nonce as its password, and the
        // app keeps the same one.
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V1003", 1, "");
        VehicleRig.home(app, vehicle);

        assertEquals(12, vehicle.password().length());
        assertEquals(vehicle.password(), CommandFactory.getInstance().getPassword());
    }

    @Test
    public void lostLinkAndBluetoothOffAndOnBuildTheLinkAgain() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V1004", 1, "246810");
        VehicleRig.home(app, vehicle);

        // A dropped link goes offline and is rebuilt, sending the password again: two "P,"
        // commands in all.
        vehicle.dropLink();
        app.waitFor(100);
        assertFalse(CommandFactory.getInstance().isOnline());
        VehicleRig.until(app, vehicle::isVerified);
        assertEquals(2, count(vehicle, "P,"));

        Vehicle.bluetooth(false);
        app.waitFor(500);
        assertTrue(app.has("正在打开蓝牙…"));
        assertFalse(CommandFactory.getInstance().isOnline());
        // Turning Bluetooth back on links again, the third "P," command.
        Vehicle.bluetooth(true);
        VehicleRig.until(app, vehicle::isVerified);
        app.waitFor(500);
        assertTrue(app.has("已连接"));
        assertEquals(3, count(vehicle, "P,"));
    }

    @Test
    public void vehicleOutOfReachIsReportedNotFoundAfterTheRetries() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V1005", 1, "246810");
        VehicleRig.home(app, vehicle);

        vehicle.setInRange(false);
        // 100 seconds is long enough for every search retry to run out before the not-found
        // prompt.
        app.waitFor(100_000);

        assertTrue(app.has("未搜索到车辆，点击重试"));
    }

    @Test
    public void homePageAsksForThePermissionsItNeedsThenLinks() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V1006", 1, "246810");
        String[] needed = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(needed);
        // an earlier refusal of another permission (screens pass every answer on) is not remembered as a Bluetooth one
        BleManager.getInstance().onRequestPermissionsResult(3001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        VehicleRig.until(app, () -> app.has("开启位置权限"));
        app.tap("允许");
        Activity home = app.current();
        assertTrue(app.has("正在申请蓝牙权限…"));
        // The Bluetooth permission request uses code 20001; the result below is passed back with
        // the same code.
        assertEquals(20001, shadowOf(home).getLastRequestedPermission().requestCode);

        // Granted in the system first, so a recheck after the result finds the permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(needed);
        home.onRequestPermissionsResult(20001, needed, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        VehicleRig.until(app, vehicle::isVerified);
    }
}
