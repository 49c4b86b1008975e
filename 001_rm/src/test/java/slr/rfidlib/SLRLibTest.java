/*
 * Drives SLRLib against a serial port and a tag field built from system properties. It covers
 * power-on and baud, each inventory mode, read-tag mode and filter, memory read and write, lock
 * and kill, setting limits, firmware update and the T2X mode fallback. Each test builds its SLRLib
 * through lib(port), which reloads the field from TAGS so earlier writes and kills do not carry
 * over. tearDown stops any inventory, powers off and clears the module, temperature and
 * device-code overrides. Inventory results come back through readTagFromBuffer as three-column
 * rows.
 */
package slr.rfidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uhf.api.cls.Reader;
import com.uhf.base.UHFManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import sim.TagField;

@RunWith(RobolectricTestRunner.class)
public class SLRLibTest {
    /**
     * The two EPCs differ only in their last digit. TAGS gives EPC1 with its TID and user data,
     * separated by colons, then EPC2 alone after a comma.
     */
    static final String EPC1 = "300833B2DDD9014000000001", EPC2 = "300833B2DDD9014000000002";
    static final String TID1 = "E2801105200000000000AAAA";
    static final String TAGS = EPC1 + ":" + TID1 + ":11112222333344445555666677778888," + EPC2;

    private SLRLib lib;

    /**
     * Each call points the power node at a new temp file, sets the serial-port property, reloads
     * the tag field and replaces lib. Only the last SLRLib built is cleaned up in tearDown.
     */
    private SLRLib lib(String port) throws Exception {
        File node = File.createTempFile("uhf-power", ".node");
        node.deleteOnExit();
        System.setProperty(UHFManager.POWER_NODE, node.getPath());
        ShadowSystemProperties.override("ro.uhf.serialport", port);
        System.setProperty(TagField.PROP_TAGS, TAGS);
        TagField.reset();
        return lib = new SLRLib(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (lib != null) {
            lib.stopInventory();
            lib.powerOff();
        }
        System.clearProperty(Reader.PROP_MODULE);
        System.clearProperty(Reader.PROP_TEMPERATURE);
        ShadowSystemProperties.override("ro.uhf.devicecode", "");
    }

    /** Rows that readTagFromBuffer hands while the inventory runs, until every EPC is seen. */
    private Set<String> inventory(int mode, String... epcs) throws Exception {
        assertTrue(lib.slrInventoryModeSet(mode));
        assertTrue("start " + mode, lib.startInventoryTag());
        Set<String> rows = new HashSet<>();
        // Polls for up to 3 s, sleeping 10 ms whenever the buffer is empty. It stops early once
        // every expected value is in the set.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && !rows.containsAll(Arrays.asList(epcs))) {
            String[] row = lib.readTagFromBuffer();
            if (row != null) {
                assertEquals("mode " + mode, 3, row.length);
                // Each row adds its second column alone and also joined to the first by a bar.
                // Callers can then look for a bare EPC or for a TID|EPC or user|EPC pair.
                rows.add(row[1]);
                rows.add(row[0] + "|" + row[1]);
            } else {
                Thread.sleep(10);
            }
        }
        assertTrue(lib.stopInventory());
        return rows;
    }

    @Test
    public void powerOnOpensThePortAtTheModulesRate() throws Exception {
        // An empty serial-port property makes powerOn fail.
        assertFalse(lib("").powerOn());
        lib("/dev/ttyS4");
        assertTrue(lib.powerOn());
        assertEquals("MODULE_SLR5100", lib.getUHFModuleType());
        // 12345 is refused as a baud rate and 921600 is taken. After powerOff, the next powerOn
        // fails until isHighUHFBaud(true) tells the library to open at the high rate.
        assertFalse(lib.setBaud(12345));
        assertTrue(lib.setBaud(921600));
        lib.powerOff();
        assertFalse(lib.powerOn());
        lib.isHighUHFBaud(true);
        assertTrue(lib.powerOn());
        assertEquals(14, lib.getGen2Decode());
        assertTrue(lib.setBaud(115200));
    }

    @Test
    public void everyInventoryModeHandsEveryTag() throws Exception {
        lib("/dev/ttyS4").powerOn();
        for (int mode = 0; mode <= 6; mode++) {
            Set<String> rows = inventory(mode, EPC1, EPC2);
            assertTrue("mode " + mode + " " + rows, rows.contains(EPC1) && rows.contains(EPC2));
        }
        // Modes 0 through 6 each hand both tags; mode 7 is refused.
        assertFalse(lib.slrInventoryModeSet(7));
    }

    @Test
    public void readTagModeAndFilterShapeTheInventory() throws Exception {
        lib("/dev/ttyS4").powerOn();
        // Read-tag mode 1 pairs the TID with the EPC. Mode 2 with a third argument of 2 pairs the
        // first two user words, 11112222, and is checked here under inventory mode 3.
        assertTrue(lib.readTagModeSet(1, 0, 0, 0));
        Set<String> rows = inventory(0, TID1 + "|" + EPC1);
        assertTrue(rows.toString(), rows.contains(TID1 + "|" + EPC1));
        assertTrue(lib.readTagModeSet(2, 0, 2, 0));
        assertTrue(inventory(3, "11112222|" + EPC1).contains("11112222|" + EPC1));
        assertTrue(lib.readTagModeSet(0, 0, 0, 0));
        // A 95-bit filter is refused. A 96-bit filter, the whole 24-hex-digit EPC2, is accepted
        // and leaves only EPC2 in the inventory.
        assertFalse(lib.filterSet(1, 32, 95, EPC2, 0));
        assertTrue(lib.filterSet(1, 32, 96, EPC2, 0));
        rows = inventory(2, EPC2);
        assertTrue(rows.contains(EPC2) && !rows.contains(EPC1));
    }

    @Test
    public void readAndWriteActOnTheSelectedTag() throws Exception {
        lib("/dev/ttyS4").powerOn();
        // Six words of bank 2 are TID1's 24 hex digits. With filter bank 0 and empty filter data
        // the call acts on EPC1, the first tag in TAGS, as the later read of 1111 from its user
        // bank also shows.
        assertEquals(TID1, lib.readTag("", 0, 0, 0, "", 2, 0, 6));
        assertTrue(lib.writeTag("", 1, 32, 96, EPC2, 3, 0, 1, "BEEF"));
        assertEquals("BEEF", lib.readTag("", 1, 32, 96, EPC2, 3, 0, 1));
        assertEquals("1111", lib.readTag("", 0, 0, 0, "", 3, 0, 1));
        // A filter naming an EPC absent from the field gives null. Six hex digits for a one-word
        // write fail, and 64 TID words overrun the bank.
        assertNull(lib.readTag("", 1, 32, 96, "300833B2DDD9014000000009", 3, 0, 1));
        assertFalse(lib.writeTag("", 0, 0, 0, "", 3, 0, 1, "ABCDEF"));
        assertNull(lib.readTag("", 0, 0, 0, "", 2, 0, 64));
        // After writeDataToEpc, word 1 of the EPC bank reads 0800 and word 2 reads 1234.
        assertTrue(lib.writeDataToEpc("", 2, 4, "1234"));
        assertEquals("0800", lib.readTag("", 0, 0, 0, "", 1, 1, 1));
        assertEquals("1234", lib.readTag("", 0, 0, 0, "", 1, 2, 1));
    }

    @Test
    public void lockAndKillNeedTheirPasswords() throws Exception {
        lib("/dev/ttyS4").powerOn();
        // Four words of bank 0 set EPC1's kill password to 87654321 and its access password to
        // 12345678; the lock and kill calls below must match them.
        assertTrue(lib.writeTag("", 1, 32, 96, EPC1, 0, 0, 4, "8765432112345678"));
        assertFalse(lib.lockMen("00000001", 1, 32, 96, EPC1, 4, 1));
        assertTrue(lib.lockMen("12345678", 1, 32, 96, EPC1, 4, 1));
        // While locked, a user-bank write needs the access password; after unlock an empty
        // password works again.
        assertFalse(lib.writeTag("", 1, 32, 96, EPC1, 3, 0, 1, "0000"));
        assertTrue(lib.writeTag("12345678", 1, 32, 96, EPC1, 3, 0, 1, "0000"));
        assertTrue(lib.unlockMen("12345678", 1, 32, 96, EPC1, 4, 0));
        assertTrue(lib.writeTag("", 1, 32, 96, EPC1, 3, 0, 1, "0001"));
        // Kill needs the kill password, not the access one. A killed tag can no longer be read and
        // drops out of the inventory.
        assertFalse(lib.killTag("12345678", 1, 32, 96, EPC1));
        assertTrue(lib.killTag("87654321", 1, 32, 96, EPC1));
        assertNull(lib.readTag("", 1, 32, 96, EPC1, 2, 0, 1));
        Set<String> rows = inventory(0, EPC2);
        assertTrue(rows.contains(EPC2) && !rows.contains(EPC1));
    }

    @Test
    public void settingsPersistInTheModuleWithinItsLimits() throws Exception {
        lib("/dev/ttyS4");
        // powerSet fails before powerOn. 31 is refused on the default module, but 33 is taken once
        // the module property names 7100.
        assertFalse(lib.powerSet(20));
        lib.powerOn();
        assertFalse(lib.powerSet(31));
        assertTrue(lib.setReadWritePower(25, 20));
        assertArrayEquals(new int[]{25, 20}, lib.getReadWritePower());
        System.setProperty(Reader.PROP_MODULE, "7100");
        assertTrue(lib.powerSet(33));
        assertEquals(33, lib.powerGet());
        assertTrue(lib.frequencyModeSet(3));
        assertEquals(3, lib.frequencyModeGet());
        // The frequency table holds 50 entries. After the set that returns 1, the table holds only
        // the first two of the three channels given. Sorting first makes the check independent of
        // the order the module keeps them in.
        assertEquals(50, lib.frequenceRange_Get().length);
        assertEquals(0, lib.frequenceRange_Set(0, 1, new int[]{865700}, 0));
        assertEquals(1, lib.frequenceRange_Set(0, 2, new int[]{902750, 927250, 915000}, 0));
        int[] table = lib.frequenceRange_Get();
        Arrays.sort(table);
        assertArrayEquals(new int[]{902750, 927250}, table);
        // Session 3, target 2 and decode 19 are accepted. Session 4, target 4 and decode -1 are
        // refused and leave the accepted values in place.
        assertTrue(lib.sessionModeSet(3) && lib.setGen2Target(2) && lib.setGen2Decode(19));
        assertFalse(lib.sessionModeSet(4) || lib.setGen2Target(4) || lib.setGen2Decode(-1));
        assertEquals(3, lib.sessionModeGet());
        assertEquals(2, lib.getGen2Target());
        assertEquals(19, lib.getGen2Decode());
        System.setProperty(Reader.PROP_TEMPERATURE, "47");
        assertEquals("47", lib.getModuleTemp());
        // The temperature comes from its property; the hardware version and module type follow the
        // 7100 module property.
        assertEquals("SLR7100 HW1.0", lib.hardwareVerGet());
        assertEquals("MODULE_SLR7100", lib.getUHFModuleType());
    }

    @Test
    public void firmwareUpdateLoadsTheFileAndReopens() throws Exception {
        lib("/dev/ttyS4").powerOn();
        File dir = Files.createTempDirectory("fw").toFile();
        File image = new File(dir, "SLR5100_2.0.1.bin");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // A missing file fails and leaves the firmware version empty. A good file's version is its
        // name without .bin.
        assertFalse(lib.updateFirmware(new File(dir, "missing.bin").getPath(), "missing.bin"));
        assertEquals("", lib.firmwareVerGet());
        assertTrue(lib.updateFirmware(image.getPath(), image.getName()));
        assertEquals("SLR5100_2.0.1", lib.firmwareVerGet());
    }

    @Test
    public void t2xFallsBackToMode4AndStopPutsTheModeBack() throws Exception {
        // With device code T2X and temperature 55, the inventory mode is still 0 after 119 s of
        // main-looper time and becomes 4 at 120 s. Rows keep coming in mode 4, and stopInventory
        // puts mode 0 back.
        ShadowSystemProperties.override("ro.uhf.devicecode", "T2X");
        System.setProperty(Reader.PROP_TEMPERATURE, "55");
        lib("/dev/ttyS4").powerOn();
        assertTrue(lib.slrInventoryModeSet(0));
        assertTrue(lib.startInventoryTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(0, lib.slrInventoryModelGet());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, lib.slrInventoryModelGet());
        String[] row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(10);
            row = lib.readTagFromBuffer();
        }
        assertTrue(row != null && row[1].startsWith("3008"));
        assertTrue(lib.stopInventory());
        assertEquals(0, lib.slrInventoryModelGet());
    }
}
