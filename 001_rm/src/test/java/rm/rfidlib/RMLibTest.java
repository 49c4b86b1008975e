/*
 * Tests RMLib on a simulated module holding two tags without TIDs. setUpHandheld prepares the
 * field, power node and serial port, and each test starts with a powered library that tearDown
 * powers off. The inventory helper runs an inventory, drains and stops it, and returns the EPCs
 * seen. The tests cover the battery receiver registered at powerOn, power, frequency, session and
 * protocol settings, 6C and GB tag jobs, firmware updates with a timeout, duty cycle, temperature
 * and loss power, battery-driven power cuts and the wake lock.
 */
package rm.rfidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.uhf.base.UHFManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import sim.TagField;

@RunWith(RobolectricTestRunner.class)
public class RMLibTest {
    static final String EPC1 = "300833B2DDD9014000000001", EPC2 = "300833B2DDD9014000000002";

    Application app;
    RMLib lib;

    /** Puts two tags in the field, the handheld's serial port and power node in place, and a powered RMLib. */
    static Application setUpHandheld(String port) throws Exception {
        System.setProperty(TagField.PROP_TAGS, EPC1 + "," + EPC2);
        TagField.reset();
        File node = File.createTempFile("uhf-power", ".node");
        node.deleteOnExit();
        System.setProperty(UHFManager.POWER_NODE, node.getPath());
        ShadowSystemProperties.override("ro.uhf.serialport", port);
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        app = setUpHandheld("/dev/ttyS4");
        lib = new RMLib(app);
        assertTrue(lib.powerOn());
    }

    @After
    public void tearDown() {
        lib.powerOff();
    }

    /** The EPCs that an inventory reports in 200 ms, then stops it. */
    static Set<String> inventory(UHFManager lib) throws InterruptedException {
        Set<String> epcs = new HashSet<>();
        assertTrue(lib.startInventoryTag());
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            for (String[] row; (row = lib.readTagFromBuffer()) != null; ) {
                assertEquals(3, row.length);
                epcs.add(row[1]);
            }
        }
        lib.stopInventory();
        while (lib.readTagFromBuffer() != null) {
            // rows of the last round
        }
        return epcs;
    }

    @Test
    public void powerOnOpensThePortAndRegistersTheBatteryReceiverPowerOffUndoesIt() throws Exception {
        // powerOn registers exactly one battery receiver, and the default power reads 30.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
        assertEquals(30, lib.powerGet());
        lib.powerOff();
        // powerOff clears powerCapacity and removes the receiver.
        assertNull(lib.powerCapacity);
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
        assertEquals(-1, lib.powerGet());
        // no serial port on the handheld: the module never answers
        ShadowSystemProperties.override("ro.uhf.serialport", "");
        RMLib portless = new RMLib(app);
        portless.powerOn();
        assertEquals(-1, portless.powerGet());
        assertNull(portless.readTag("", 1, 0, 0, EPC1, 1, 2, 6));
        portless.powerOff();
    }

    @Test
    public void powerSetIsWhatPowerGetGivesAndOutOfRangeIsRefused() {
        assertTrue(lib.powerSet(20));
        assertEquals(20, lib.powerGet());
        assertFalse(lib.powerSet(40));
        assertEquals(20, lib.powerGet());
    }

    @Test
    public void frequencyModeAndPoints() {
        for (int mode = 0; mode < 4; mode++) {
            assertTrue(lib.frequencyModeSet(mode));
            assertEquals(mode, lib.frequencyModeGet());
        }
        assertFalse(lib.frequencyModeSet(4));
        int[] points = {921375, 920625, 922125};
        // Points given out of order read back sorted, and the frequency mode then reads 1.
        assertEquals(1, lib.frequenceRange_Set(0, 3, points, 1));
        assertArrayEquals(new int[]{920625, 921375, 922125}, lib.frequenceRange_Get());
        assertEquals(1, lib.frequencyModeGet());
        // a point outside the region's band
        assertEquals(0, lib.frequenceRange_Set(0, 2, new int[]{866000, 920625}, 1));
        assertEquals(3, lib.frequenceRange_Get().length);
    }

    @Test
    public void inventoryReportsEveryTagThroughTheBufferUntilStopped() throws Exception {
        assertEquals(new HashSet<>(java.util.Arrays.asList(EPC1, EPC2)), inventory(lib));
        // Once stopped, no further rows are queued even after 60 ms.
        Thread.sleep(60);
        assertNull(lib.readTagFromBuffer());
    }

    @Test
    public void readWriteLockUnlockKill6C() throws Exception {
        assertTrue(lib.writeTag("", 1, 0, 0, EPC2, 3, 0, 2, "CAFEBABE"));
        assertEquals("CAFEBABE", lib.readTag("", 1, 0, 0, EPC2, 3, 0, 2));
        // EPC1's untouched user area reads as zeros; a filter matching no tag gives null.
        assertEquals("00000000", lib.readTag("", 1, 0, 0, EPC1, 3, 0, 2));
        assertNull(lib.readTag("", 1, 0, 0, "AAAA", 3, 0, 2));
        // access password, then lock the user area (4)
        assertTrue(lib.writeTag("", 1, 0, 0, EPC2, 0, 2, 2, "11112222"));
        assertTrue(lib.lockMen("11112222", 1, 0, 0, EPC2, 4, 0));
        assertFalse(lib.writeTag("", 1, 0, 0, EPC2, 3, 0, 1, "0001"));
        assertTrue(lib.writeTag("11112222", 1, 0, 0, EPC2, 3, 0, 1, "0001"));
        assertFalse(lib.unlockMen("99999999", 1, 0, 0, EPC2, 4, 0));
        assertTrue(lib.unlockMen("11112222", 1, 0, 0, EPC2, 4, 0));
        assertTrue(lib.writeTag("", 1, 0, 0, EPC2, 3, 0, 1, "0002"));
        // kill needs the tag's own non-zero kill password
        assertFalse(lib.killTag("87654321", 1, 0, 0, EPC2));
        assertTrue(lib.writeTag("11112222", 1, 0, 0, EPC2, 0, 0, 2, "87654321"));
        assertTrue(lib.killTag("87654321", 1, 0, 0, EPC2));
        // the kill's select mask is cleared, so the inventory finds the live tag
        assertEquals(new HashSet<>(java.util.Collections.singletonList(EPC1)), inventory(lib));
        assertNull(lib.readTag("", 1, 0, 0, EPC2, 3, 0, 1));
        // writeDataToEpc writes the first tag in the field
        assertTrue(lib.writeDataToEpc("", 2, 6, "AAAA00000000000000000001"));
        assertEquals("AAAA00000000000000000001", lib.readTag("", 1, 0, 0, "AAAA", 1, 2, 6));
        assertFalse(lib.writeDataToEpc("", 2, 6, "AAAA"));
    }

    @Test
    public void gbProtocolFilterReadWriteLockKillAndInventory() throws Exception {
        assertTrue(lib.setRFIDProtocolStandard(1));
        assertEquals(1, lib.getRFIDProtocolStandard());
        // the protocol query inside filterSetGB answers under its own command
        lib.sessionModeGet();
        assertTrue(lib.filterSetGB(1, EPC1));
        assertTrue(lib.writeGBTag("", 1, 0, 0, EPC1, 3, 0, 1, "BEEF"));
        assertEquals("BEEF", lib.readGBTag("", 1, 0, 0, EPC1, 3, 0, 1));
        assertTrue(lib.writeGBTag("", 1, 0, 0, EPC1, 0, 2, 2, "0000CAFE"));
        assertTrue(lib.lockGBTag("0000CAFE", 1, 0, 0, EPC1, 3, 0, 1));
        assertFalse(lib.writeGBTag("", 1, 0, 0, EPC1, 3, 0, 1, "0000"));
        // Lock action 7 is refused.
        assertFalse(lib.lockGBTag("0000CAFE", 1, 0, 0, EPC1, 3, 0, 7));
        assertTrue(lib.writeGBTag("0000CAFE", 1, 0, 0, EPC1, 0, 0, 2, "00000001"));
        assertTrue(lib.killGBTag("00000001", 1, 0, 0, EPC1));
        assertNull(lib.readGBTag("", 1, 0, 0, EPC1, 3, 0, 1));
        // An empty EPC clears the GB filter; EPC1 was killed, so only EPC2 remains.
        lib.filterSetGB(1, "");
        assertEquals(new HashSet<>(java.util.Collections.singletonList(EPC2)), inventory(lib));
    }

    @Test
    public void versionsAndFirmwareUpdate() throws Exception {
        String hardware = lib.hardwareVerGet();
        // The hardware version contains no colon.
        assertTrue(hardware.length() > 0 && !hardware.contains(":"));
        File image = new File(Files.createTempDirectory("fw").toFile(), "RM70-V9.9.9.bin");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        assertFalse(lib.updateFirmwareRm(image.getParent(), "missing.bin"));
        assertTrue(lib.updateFirmwareRm(image.getParent(), image.getName()));
        // The firmware version becomes the image file name without ".bin"; the hardware version is
        // unchanged.
        assertEquals("RM70-V9.9.9", lib.firmwareVerGet());
        assertEquals(hardware, lib.hardwareVerGet());
        // a module that never answers (its port not opened) ends the wait as a failure
        FutureTask<Boolean> silent =
                new FutureTask<>(() -> new RMLib(app).updateFirmwareRm(image.getParent(), image.getName()));
        new Thread(silent).start();
        assertFalse(silent.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void dutyCycleIsCappedAndKept() {
        // 8000 is capped to 5000; a negative value is refused and the capped pair stays.
        assertTrue(lib.inventoryWaitTime_Set(8000, 200, false));
        assertArrayEquals(new int[]{5000, 200}, lib.inventoryWaitTime_Get());
        assertFalse(lib.inventoryWaitTime_Set(-1, 200, false));
        assertArrayEquals(new int[]{5000, 200}, lib.inventoryWaitTime_Get());
    }

    @Test
    public void readModeSessionInventoryModeAndProtocolAreKept() {
        assertTrue(lib.readTagModeSet(1, 0, 2, 0));
        assertEquals(1, lib.readTagModeGet());
        // Read mode 5, session 4 and protocol 9 are refused; accepted values read back.
        assertFalse(lib.readTagModeSet(5, 0, 0, 0));
        assertTrue(lib.sessionModeSet(2));
        assertEquals(2, lib.sessionModeGet());
        assertTrue(lib.filterSetGB(1, ""));
        assertFalse(lib.sessionModeSet(4));
        assertTrue(lib.inventoryModelSet(1, false));
        assertEquals(1, lib.inventoryModelGet());
        assertTrue(lib.setRFIDProtocolStandard(0));
        assertEquals(0, lib.getRFIDProtocolStandard());
        assertFalse(lib.setRFIDProtocolStandard(9));
    }

    @Test
    public void temperatureLossPowerAndPowerCompensation() {
        assertEquals("25", lib.getModuleTemp());
        assertTrue(lib.powerSet(20));
        // Without compensation, getLossPower(100) equals the set power and getLossPower(0) is 0.
        assertEquals(20, lib.getLossPower(100));
        assertEquals(0, lib.getLossPower(0));
        // With these six values, getLossPower(100) gives 19; swapping the first two is refused and
        // the old six stay.
        assertTrue(lib.setPowerCompensationr(5, 18, 2, 19, 33, -1));
        assertArrayEquals(new int[]{5, 18, 2, 19, 33, -1}, lib.getPowerCompensationr());
        assertEquals(19, lib.getLossPower(100));
        assertFalse(lib.setPowerCompensationr(18, 5, 2, 19, 33, -1));
        assertArrayEquals(new int[]{5, 18, 2, 19, 33, -1}, lib.getPowerCompensationr());
    }

    @Test
    public void batteryNoticeLowersThePowerOncePerLevel() {
        // Level 35 cuts 30 to 27 and level 20 cuts it to 20; after raising power to 25, level 30
        // brings it back to 20.
        battery(35);
        assertEquals(27, lib.powerGet());
        battery(20);
        assertEquals(20, lib.powerGet());
        assertTrue(lib.powerSet(25));
        battery(30);
        assertEquals(20, lib.powerGet());
    }

    private void battery(int level) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
        // Idling the main looper delivers the broadcast before the assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wakeLockIsHeldUntilReleased() {
        // The newest wake lock is held after acquire and released by releaseWakeLock.
        lib.acquireWakeLock();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        lib.releaseWakeLock();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
