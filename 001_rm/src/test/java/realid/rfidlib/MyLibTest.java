/*
 * Drives MyLib directly on a simulated UM module. The lib helper points the power node at a temp
 * file, sets the serial port and tag list, then builds a fresh MyLib, so each test gets its own
 * field. inventory starts a run, collects rows for a fixed time and stops it, and count tallies
 * rows by EPC. The tests cover versions, firmware loading, power, frequency points, fast-TID with
 * repeat filtering, lock and kill passwords, and EPC rewriting.
 */
package realid.rfidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uhf.base.UHFManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sim.TagField;

/** MyLib's own jobs on the UM module, called directly as a Java caller would. */
@RunWith(RobolectricTestRunner.class)
public class MyLibTest {
    private static final String EPC1 = "300833B2DDD9014000000001", EPC2 = "300833B2DDD9014000000002";
    private static final String TID1 = "E2003412000000000001";

    /** A MyLib on a handheld with the given serial port, the field holding the tags given. */
    private static MyLib lib(String port, String tags) throws Exception {
        File node = File.createTempFile("uhf-power", ".node");
        node.deleteOnExit();
        System.setProperty(UHFManager.POWER_NODE, node.getPath());
        ShadowSystemProperties.override("ro.uhf.serialport", port);
        System.setProperty(TagField.PROP_TAGS, tags);
        TagField.reset();
        return new MyLib(RuntimeEnvironment.getApplication());
    }

    private static MyLib powered() throws Exception {
        // Only EPC1 carries a TID; EPC2 has none.
        MyLib lib = lib("/dev/ttyS4", EPC1 + ":" + TID1 + "," + EPC2);
        assertTrue(lib.powerOn());
        return lib;
    }

    /** The rows an inventory of ms gives. */
    private static List<String[]> inventory(MyLib lib, long ms) throws InterruptedException {
        List<String[]> rows = new ArrayList<>();
        assertTrue(lib.startInventoryTag());
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            String[] row = lib.readTagFromBuffer();
            if (row != null) {
                rows.add(row);
            } else {
                Thread.sleep(2);
            }
        }
        lib.stopInventory();
        return rows;
    }

    private static long count(List<String[]> rows, String epc) {
        // Index 1 of a row is the EPC.
        return rows.stream().filter(r -> r[1].equals(epc)).count();
    }

    @Test
    public void powerOnOpensThePortNamedAndVersionsReadAsDottedDecimals() throws Exception {
        assertFalse(lib("", EPC1).powerOn());
        MyLib lib = powered();
        // Hardware and firmware versions read as dotted numbers; after powerOff the hardware
        // version is "" and power -1.
        assertEquals("7.1.0", lib.hardwareVerGet());
        assertEquals("1.2.3", lib.firmwareVerGet());
        assertTrue(lib.powerOff());
        assertEquals("", lib.hardwareVerGet());
        assertEquals(-1, lib.powerGet());
    }

    /**
     * Without fast-TID the first slot is "", and EPC1 appears before EPC2.
     */
    @Test
    public void inventoryRowsHoldEpcExtraAndRssi() throws Exception {
        MyLib lib = powered();
        List<String[]> rows = inventory(lib, 60);
        String[] first = rows.get(0);
        assertEquals(EPC1, first[1]);
        assertEquals("", first[0]);
        assertEquals("FE70", first[2]);
        assertTrue(count(rows, EPC2) > 0);
        // Nothing is left in the buffer after the loop drained it and the inventory stopped.
        assertNull(lib.readTagFromBuffer());
    }

    @Test
    public void updateFirmwareLoadsTheImageAndAMissingOneFails() throws Exception {
        MyLib lib = powered();
        File image = File.createTempFile("um7", ".bin");
        image.deleteOnExit();
        // The first three bytes become the version: 1, 10, 3 give "1.10.3"; the trailing byte
        // plays no part in it.
        Files.write(image.toPath(), new byte[]{1, 10, 3, 0x55});
        assertTrue(lib.updateFirmware(image.getParent(), image.getName()));
        assertEquals("1.10.3", lib.firmwareVerGet());
        // A file name that doesn't exist in the directory fails.
        assertFalse(lib.updateFirmware(image.getParent(), "missing.bin"));
    }

    /**
     * powerGet reports the read power of the pair; an out-of-range 34 is refused and both old
     * values stay.
     */
    @Test
    public void readWritePowerReadsBackAndPowerGetIsTheReadPower() throws Exception {
        MyLib lib = powered();
        assertTrue(lib.setReadWritePower(25, 18));
        assertArrayEquals(new int[]{25, 18}, lib.getReadWritePower());
        assertEquals(25, lib.powerGet());
        assertFalse(lib.setReadWritePower(34, 18));
        assertArrayEquals(new int[]{25, 18}, lib.getReadWritePower());
    }

    @Test
    public void frequencyTableReadsBackWhatWasSet() throws Exception {
        MyLib lib = powered();
        // Null until a table is set.
        assertNull(lib.frequenceRange_Get());
        // A count of 2 stores only the first two of the three points given.
        assertEquals(1, lib.frequenceRange_Set(0, 2, new int[]{920125, 920625, 921125}, 0));
        assertArrayEquals(new int[]{920125, 920625}, lib.frequenceRange_Get());
        // A count of 4 with a single point returns -1000.
        assertEquals(-1000, lib.frequenceRange_Set(0, 4, new int[]{920125}, 0));
    }

    @Test
    public void fastIdAddsTheTidAndTidRepetitionDropsRepeats() throws Exception {
        MyLib lib = powered();
        // Sets the inventory timing before the repeat checks.
        lib.inventoryWaitTime_Set(10, 0, false);
        // Repeat dropping is switched on, but with fast-TID off EPC1 still shows up many times.
        assertTrue(lib.setTidRepetition(true));
        assertTrue(count(inventory(lib, 60), EPC1) > 1);
        // With fast-TID on, each EPC appears once and the first row carries TID1.
        assertTrue(lib.setFasTidMode(1));
        List<String[]> rows = inventory(lib, 60);
        assertEquals(1, count(rows, EPC1));
        assertEquals(1, count(rows, EPC2));
        assertEquals(TID1, rows.get(0)[0]);
        assertTrue(lib.setTidRepetition(false));
        assertTrue(count(inventory(lib, 60), EPC1) > 1);
        // Fast-TID mode 2 is refused.
        assertFalse(lib.setFasTidMode(2));
    }

    @Test
    public void lockNeedsTheAccessPasswordAndUnlockReopens() throws Exception {
        MyLib lib = powered();
        // Two words at area 0 word 2 set the access password that the lock below requires.
        assertTrue(lib.writeTag("0", 0, 0, 0, "", 0, 2, 2, "11112222"));
        assertFalse(lib.lockMen("0", 0, 0, 0, "", 4, 0));
        assertTrue(lib.lockMen("11112222", 0, 0, 0, "", 4, 0));
        assertFalse(lib.writeTag("0", 0, 0, 0, "", 3, 0, 1, "ABCD"));
        assertTrue(lib.writeTag("11112222", 0, 0, 0, "", 3, 0, 1, "ABCD"));
        // Even a read of the locked user area fails with a wrong password.
        assertNull(lib.readTag("1", 0, 0, 0, "", 3, 0, 1));
        assertTrue(lib.unlockMen("11112222", 0, 0, 0, "", 4, 0));
        assertTrue(lib.writeTag("0", 0, 0, 0, "", 3, 0, 1, "1234"));
        assertEquals("1234", lib.readTag("0", 0, 0, 0, "", 3, 0, 1));
        // After lock mode 1 on the EPC area of EPC2, unlocking with mode 0 and writing the EPC
        // both fail.
        assertTrue(lib.lockMen("0", 1, 2, 6, EPC2, 2, 1));
        assertFalse(lib.unlockMen("0", 1, 2, 6, EPC2, 2, 0));
        assertFalse(lib.writeTag("0", 1, 2, 6, EPC2, 1, 2, 1, "AAAA"));
    }

    @Test
    public void killTakesTheKillPasswordAndTheTagLeavesTheField() throws Exception {
        MyLib lib = powered();
        // Killing under the default password "0" fails; the kill password is written to area 0
        // word 0 first.
        assertFalse(lib.killTag("0", 1, 2, 6, EPC2));
        assertTrue(lib.writeTag("0", 1, 2, 6, EPC2, 0, 0, 2, "0000BEEF"));
        assertFalse(lib.killTag("0000BEEE", 1, 2, 6, EPC2));
        assertTrue(lib.killTag("0000BEEF", 1, 2, 6, EPC2));
        // The killed tag is gone from inventory and reads, and a second kill finds nothing.
        assertEquals(0, count(inventory(lib, 30), EPC2));
        assertNull(lib.readTag("0", 1, 2, 6, EPC2, 1, 2, 6));
        assertFalse(lib.killTag("0000BEEF", 1, 2, 6, EPC2));
    }

    @Test
    public void writeDataToEpcGivesTheTagANewEpc() throws Exception {
        MyLib lib = powered();
        // Replaces the first two words of the first tag's EPC: "AAAABBBB" plus the rest of EPC1.
        assertTrue(lib.writeDataToEpc("0", 2, 2, "AAAABBBB"));
        assertEquals("AAAABBBBDDD9014000000001", inventory(lib, 30).get(0)[1]);
        // Data shorter than the word count, or a start address of 32, is refused.
        assertFalse(lib.writeDataToEpc("0", 2, 2, "AAAA"));
        assertFalse(lib.writeDataToEpc("0", 32, 2, "AAAABBBB"));
    }
}
