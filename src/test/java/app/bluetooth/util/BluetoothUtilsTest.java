/*
 * Tests BluetoothUtils' reply parsers: a status reply fills the entity in field order, and a
 * shorter reply leaves the fields it lacks as they were. Power and sound replies fill their own
 * fields, while a malformed power reply keeps earlier values. Also checks the yes-flag test,
 * second-field extraction and MAC formatting.
 */
package app.bluetooth.util;

import com.zy.elecyc.common.bluetooth.entity.BluetoothStatusEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reply rules the status, settings and sound pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilsTest {

    @Test
    public void statusRepliesFillTheEntityAndKeepWhatAReplyLacks() {
        // A null entity makes parseStatus create one; after the tag, the fields read as lock, ACC
        // and then the speed 23.
        BluetoothStatusEntity status = BluetoothUtils.parseStatus(null, "8,1,0,23");
        assertTrue(status.isLock());
        assertFalse(status.isAcc());
        assertEquals(23, status.getSpeed());
        // A three-field reply updates lock and ACC but leaves the speed at 23.
        BluetoothUtils.parseStatus(status, "8,0,1");
        assertFalse(status.isLock());
        assertTrue(status.isAcc());
        assertEquals(23, status.getSpeed());

        BluetoothUtils.parsePowerStatus(status, "B,1,0,1,1,0,1,0,60,35,1,0,1,45,1,1,3,16,1");
        assertTrue(status.isAuto());
        assertEquals(Integer.valueOf(1), status.isAutoLock());
        assertEquals(60, status.getVol());
        assertEquals(Integer.valueOf(3), status.getBtSensitivity());
        assertEquals("16", status.getWheel());
        assertEquals(1, status.getHdc());
        // An unreadable "B,x" keeps the volume of 60 from the earlier reply.
        BluetoothUtils.parsePowerStatus(status, "B,x");
        assertEquals(60, status.getVol());

        // The zero-padded "080" is read as the number 80.
        BluetoothUtils.parseSoundSettings(status, "Y,080,1,2,0,1,1,0");
        assertEquals(Integer.valueOf(80), status.getVolume());
        assertEquals(Integer.valueOf(2), status.getFindSound());
        assertEquals(Integer.valueOf(0), status.getAlarmMute());
    }

    @Test
    public void flagAndFieldsOfAReply() {
        // isFlagYes needs a character before the Y: "1Y" is yes, a bare "Y" is not.
        assertTrue(BluetoothUtils.isFlagYes("1Y"));
        assertFalse(BluetoothUtils.isFlagYes("1N"));
        assertFalse(BluetoothUtils.isFlagYes("Y"));
        assertEquals("C0:FF:EE:00:00:01", BluetoothUtils.getSecondField("QY,C0:FF:EE:00:00:01"));
        // A reply with no comma gives an empty second field, not null.
        assertEquals("", BluetoothUtils.getSecondField("QN"));
        // Twelve hex digits become upper-case pairs joined by colons.
        assertEquals("C0:FF:EE:00:00:01", BluetoothUtils.formatMacAddress("c0ffee000001"));
    }
}
