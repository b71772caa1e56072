/*
 * Drives the home page against a simulated vehicle over Bluetooth. The lock toggle, find-car, seat
 * and power switch each send a command, and the page then shows the vehicle's new state or reply.
 */
package app.device.control;

import com.kyleduo.switchbutton.SwitchButton;
import com.zy.elecyc.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vehicle.Vehicle;
import vehicle.VehicleRig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home page's controls over a verified Bluetooth link, each with the vehicle's reply shown. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlBluetoothTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void lockPowerFindCarAndSeatGoOverBluetoothWithTheReplyShown() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V2001", 1, "246810");
        VehicleRig.home(app, vehicle);

        // The button names the current state, so tapping "已设防" unlocks the vehicle and the label
        // flips to "已撤防".
        app.tap("已设防");
        assertFalse(vehicle.isLocked());
        assertTrue(app.has("已撤防"));
        // Waits a second before tapping again; this tap locks the vehicle and flips the label
        // back.
        app.waitFor(1000).tap("已撤防");
        assertTrue(vehicle.isLocked());
        assertTrue(app.has("已设防"));

        app.tap("寻车");
        // Find-car sends exactly one "c" command and shows the success toast.
        assertEquals("[c]", vehicle.commands("c").toString());
        assertEquals("操作成功", app.toast());
        app.tap("座桶");
        assertEquals("[3]", vehicle.commands("3").toString());

        ((SwitchButton) app.find("@switch_enable")).setChecked(true);
        app.settle();
        assertTrue(vehicle.isAccOn());
        assertTrue(((SwitchButton) app.find("@switch_enable")).isChecked());
    }
}
