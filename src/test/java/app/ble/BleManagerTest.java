/*
 * Checks that a sound transfer to a connected vehicle holds back status queries while other
 * commands still go through, and that queries pass again after the link drops and the vehicle is
 * verified anew.
 */
package app.ble;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.common.bluetooth.entity.BlueToothCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import command.CommandFactory;
import vehicle.Vehicle;
import vehicle.VehicleRig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    private static String code(BlueToothCommand command) {
        return CommandFactory.getInstance().getCommand(command);
    }

    @Test
    public void statusQueriesWaitWhileASoundIsSentUntilTheLinkDrops() throws Exception {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V3001", 1, "246810");
        VehicleRig.home(app, vehicle);
        File sound = new File(RuntimeEnvironment.getApplication().getCacheDir(), "horn.mp3");
        // A 400-byte file gives startAudioConfig something real to send.
        Files.write(sound.toPath(), new byte[400]);
        BleManager ble = BleManager.getInstance();

        ble.startAudioConfig(new File(sound.getParent(), "missing.mp3").getPath(), 1, 1); // nothing to send
        // With no file to send, no transfer starts, so a status query is still accepted.
        assertTrue(ble.sendCommand(code(BlueToothCommand.STATUS) + ",120000"));
        ble.startAudioConfig(sound.getPath(), 1, 1);
        // Once sending begins, STATUS, ZK_STATUS and GET_VOICE are refused, while FIND_CAR is
        // still sent.
        assertFalse(ble.sendCommand(code(BlueToothCommand.STATUS) + ",120000"));
        assertFalse(ble.sendCommand(code(BlueToothCommand.ZK_STATUS)));
        assertFalse(ble.sendCommand(code(BlueToothCommand.GET_VOICE)));
        assertTrue(ble.sendCommand(code(BlueToothCommand.FIND_CAR)));

        vehicle.dropLink();
        // Waits until the vehicle is verified again; by then the transfer no longer holds queries
        // back.
        VehicleRig.until(app, vehicle::isVerified);
        assertTrue(ble.sendCommand(code(BlueToothCommand.STATUS) + ",120000"));
    }
}
