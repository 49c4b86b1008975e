/*
 * Exercises GXLib through its public calls against a simulated tag field of two tags, where the
 * first tag has a known TID. Each test starts powered on with a temporary power node and serial
 * port "/dev/ttyS4". The tests cover inventory rows, reads, writes, locks and kills for 6C, 6B, GB
 * and GJB tags, and the settings that must refuse out-of-range values. firstTag runs a started
 * inventory until one row arrives, then stops it.
 */
package gx.rfidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uhf.base.UHFManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

import sim.TagField;

/** GXLib over the GX stand-in: the jobs a Java caller reaches through GXLib only. */
@RunWith(RobolectricTestRunner.class)
public class GXLibTest {
    /**
     * The tag field holds these two EPCs; only EPC1's TID is used in assertions.
     */
    private static final String EPC1 = "300833B2DDD9014000000001", EPC2 = "300833B2DDD9014000000002";
    /**
     * UID1 is the 6B tag identity the 6B test reads and writes.
     */
    private static final String TID1 = "E2801170200012345678ABCD", UID1 = "E280117020001234";
    private GXLib lib;

    /**
     * Order matters: the power node, tag list and serial port must be in place before the
     * constructor runs, because KeyInfo reads the port once when the object is built.
     */
    @Before
    public void powerOn() throws Exception {
        File node = File.createTempFile("gx-power", ".node");
        node.deleteOnExit();
        System.setProperty(UHFManager.POWER_NODE, node.getPath());
        // Each entry is EPC:TID and entries are comma separated; reset reloads the field so
        // earlier tests' writes and kills don't leak in.
        System.setProperty(TagField.PROP_TAGS, EPC1 + ":" + TID1 + "," + EPC2 + ":E2801170200022345678ABCD");
        TagField.reset();
        ShadowSystemProperties.override("ro.uhf.serialport", "/dev/ttyS4");
        lib = new GXLib(RuntimeEnvironment.getApplication());
        assertTrue(lib.powerOn());
    }

    /**
     * Leaves the module unpowered after every test, including those that already powered it off.
     */
    @After
    public void powerOff() {
        lib.powerOff();
    }

    /** The first entry the running inventory queues, within a second. */
    private String[] firstTag() throws InterruptedException {
        // Polls up to 100 times at 10 ms. It returns null if no row arrives and always stops the
        // inventory before returning.
        String[] tag = null;
        for (int i = 0; i < 100 && tag == null; i++) {
            Thread.sleep(10);
            tag = lib.readTagFromBuffer();
        }
        lib.stopInventory();
        return tag;
    }

    /**
     * Powering off makes the reader answer -1 for power and null for the firmware version.
     */
    @Test
    public void withoutASerialPortPowerOnFailsAndTheReaderAnswersNothing() {
        lib.powerOff();
        assertEquals(-1, lib.powerGet());
        assertNull(lib.firmwareVerGet());
        // The override has to come before the constructor because KeyInfo captures the port there;
        // with no port, powerOn and the later set and start calls all fail.
        ShadowSystemProperties.override("ro.uhf.serialport", null);
        GXLib noPort = new GXLib(RuntimeEnvironment.getApplication());
        assertFalse(noPort.powerOn());
        assertFalse(noPort.powerSet(20));
        assertFalse(noPort.startInventoryTag());
    }

    /**
     * Both version calls give the same non-empty string.
     */
    @Test
    public void versionsComeFromTheModule() {
        String version = lib.firmwareVerGet();
        assertFalse(version.isEmpty());
        assertEquals(version, lib.hardwareVerGet());
    }

    /**
     * With fast-TID mode 1 a row reads {TID, EPC, RSSI}; after mode 0 the first slot is null.
     */
    @Test
    public void fastIdPutsTheTidBeforeTheEpc() throws Exception {
        assertTrue(lib.setFasTidMode(1));
        assertTrue(lib.startInventoryTag());
        assertArrayEquals(new String[]{TID1, EPC1, "-40"}, firstTag());
        lib.setFasTidMode(0);
        assertTrue(lib.startInventoryTag());
        assertNull(firstTag()[0]);
    }

    /**
     * Locking area 4 with the access password makes writes under the zero password fail until an
     * unlock with the right password.
     */
    @Test
    public void epcLockNeedsTheAccessPasswordAndKillTheKillPassword() {
        assertTrue(lib.lockMen("11112222", 1, 32, 96, EPC1, 4, 0));
        assertFalse(lib.writeTag("00000000", 1, 32, 96, EPC1, 3, 0, 1, "BEEF"));
        assertTrue(lib.writeTag("11112222", 1, 32, 96, EPC1, 3, 0, 1, "BEEF"));
        assertFalse(lib.unlockMen("00000001", 1, 32, 96, EPC1, 4, 0));
        assertTrue(lib.unlockMen("11112222", 1, 32, 96, EPC1, 4, 0));
        assertTrue(lib.writeTag("00000000", 1, 32, 96, EPC1, 3, 0, 1, "CAFE"));
        // A zero kill password cannot kill; a filter that selects no tag fails.
        assertFalse(lib.killTag("00000000", 1, 32, 96, EPC2));
        assertFalse(lib.killTag("87654321", 1, 32, 96, "300833B2DDD90140000000FF"));
        assertTrue(lib.killTag("87654321", 1, 32, 96, EPC2));
        // The killed tag no longer answers a filtered read.
        assertNull(lib.readTag("00000000", 1, 32, 96, EPC2, 1, 2, 6));
        // Filter mode 0 ignores the filter fields, and the read reaches EPC1.
        assertEquals(EPC1, lib.readTag("00000000", 0, 0, 0, "0", 1, 2, 6));
    }

    /**
     * Writing 4 words puts "AAAA" followed by zeros into the EPC, which now matches a 64-bit
     * filter; the old 96-bit EPC1 filter then selects nothing.
     */
    @Test
    public void writeDataToEpcGivesTheTagANewEpcAndLength() {
        assertTrue(lib.writeDataToEpc("00000000", 1, 4, "AAAA"));
        assertEquals("AAAA000000000000", lib.readTag("00000000", 1, 32, 64, "AAAA000000000000", 1, 2, 4));
        assertNull(lib.readTag("00000000", 1, 32, 96, EPC1, 1, 2, 6));
    }

    /**
     * Protocol 2 selects 6B, where lengths and addresses count bytes: 2 bytes at address 4 read
     * back as the 4 hex characters "A1B2".
     */
    @Test
    public void sixBTagsAreWrittenLockedAndChecked() {
        lib.setRFIDProtocolStandard(2);
        assertEquals(UID1, lib.readTag6B(0, 0, 0, UID1));
        assertTrue(lib.writeTag6B(4, UID1, "A1B2"));
        assertEquals("A1B2", lib.readTag6B(1, 4, 2, UID1));
        // Locking byte 4 blocks writes there but not at byte 6.
        assertFalse(lib.checkLockTag6B(4, UID1));
        assertTrue(lib.lockTag6B(4, UID1));
        assertTrue(lib.checkLockTag6B(4, UID1));
        assertFalse(lib.writeTag6B(4, UID1, "0000"));
        assertTrue(lib.writeTag6B(6, UID1, "0000"));
        // An unknown UID fails both lock and read, and odd-length hex data is refused.
        assertFalse(lib.lockTag6B(4, "FFFF117020001234"));
        assertNull(lib.readTag6B(1, 0, 2, "FFFF117020001234"));
        assertFalse(lib.writeTag6B(0, UID1, "ABC"));
    }

    @Test
    public void gbTagsAreReadWrittenLockedAndKilled() {
        lib.setRFIDProtocolStandard(1);
        // Write area 3 and read area 2 are both user area 0.
        assertTrue(lib.writeTagGB("", 1, 32, 96, EPC1, 3, 0, "CAFE"));
        assertEquals("CAFE0000", lib.readTagGB("", 1, 32, 96, EPC1, 2, 0, 2));
        // Filter mode 0 with area 0 and 6 words reads the first tag's TID.
        assertEquals(TID1, lib.readTagGB("", 0, 0, 0, "", 0, 0, 6));
        assertEquals(EPC2, lib.readTagGB("", 1, 32, 96, EPC2, 1, 0, 0));
        // With no filter, the value written at area 2 word 2 becomes the password the later lock
        // requires.
        assertTrue(lib.writeTagGB("", 0, 0, 0, "", 2, 2, "11112222"));
        assertTrue(lib.lockTagGB("11112222", 1, 32, 96, EPC1, 3, 1));
        assertFalse(lib.writeTagGB("", 1, 32, 96, EPC1, 3, 0, "BEEF"));
        assertFalse(lib.lockTagGB("", 1, 32, 96, EPC1, 3, 0));
        assertTrue(lib.writeTagGB("11112222", 1, 32, 96, EPC1, 3, 0, "BEEF"));
        // Area 2 word 0 holds the value killTagGB then accepts; a value one lower fails.
        assertTrue(lib.writeTagGB("11112222", 1, 32, 96, EPC1, 2, 0, "99999999"));
        assertFalse(lib.killTagGB("99999998", 1, 32, 96, EPC1));
        assertTrue(lib.killTagGB("99999999", 1, 32, 96, EPC1));
        assertNull(lib.readTagGB("", 1, 32, 96, EPC1, 1, 0, 0));
    }

    /**
     * Protocol 3 selects GJB: a word written at area 2 word 1 reads back behind a zero word.
     */
    @Test
    public void gjbTagsAreReadWrittenLockedAndKilled() {
        lib.setRFIDProtocolStandard(3);
        assertTrue(lib.writeTagGJB("", 1, 32, 96, EPC2, 2, 1, "1234"));
        assertEquals("00001234", lib.readTagGJB("", 1, 32, 96, EPC2, 2, 0, 2));
        assertEquals(EPC1, lib.readTagGJB("", 0, 0, 0, "", 1, 0, 0));
        // Area 0 writes are refused.
        assertFalse(lib.writeTagGJB("", 1, 32, 96, EPC2, 0, 0, "1234"));
        // Lock mode 2 on area 2 blocks the next write, and mode 0 without a password cannot lift
        // it.
        assertTrue(lib.lockTagGJB("", 1, 32, 96, EPC2, 2, 2));
        assertFalse(lib.writeTagGJB("", 1, 32, 96, EPC2, 2, 1, "5555"));
        assertFalse(lib.lockTagGJB("", 1, 32, 96, EPC2, 2, 0));
        // The plain 6C write at area 0 word 0 sets the value the GJB kill checks.
        assertTrue(lib.writeTag("00000000", 1, 32, 96, EPC2, 0, 0, 2, "99999999"));
        assertTrue(lib.killTagGJB("99999999", 1, 32, 96, EPC2));
        assertNull(lib.readTagGJB("", 1, 32, 96, EPC2, 1, 0, 0));
    }

    /**
     * Read mode 1 under GB puts the TID first; under GJB with mode 0 and an EPC2 filter only EPC2
     * is reported, with a null first slot.
     */
    @Test
    public void gbAndGjbInventoriesQueueTheirTags() throws Exception {
        lib.setRFIDProtocolStandard(1);
        lib.readTagModeSet(1, 0, 0, 0);
        assertTrue(lib.startInventoryTag());
        assertArrayEquals(new String[]{TID1, EPC1, "-40"}, firstTag());
        lib.setRFIDProtocolStandard(3);
        lib.readTagModeSet(0, 0, 0, 0);
        lib.filterSet(1, 32, 96, EPC2, 0);
        assertTrue(lib.startInventoryTag());
        assertArrayEquals(new String[]{null, EPC2, "-43"}, firstTag());
    }

    /**
     * Each refused setting leaves the previous value readable: power stays 25, frequency mode 3
     * and points {1, 49}.
     */
    @Test
    public void readerSettingsOutsideTheirRangeFailAndKeepTheOldValue() {
        assertTrue(lib.powerSet(25));
        assertFalse(lib.powerSet(34));
        assertEquals(25, lib.powerGet());
        assertTrue(lib.frequencyModeSet(3));
        assertFalse(lib.frequencyModeSet(7));
        assertEquals(3, lib.frequencyModeGet());
        assertEquals(1, lib.frequenceRange_Set(0, 3, new int[]{1, 49}, 0));
        assertEquals(-1, lib.frequenceRange_Set(0, 3, new int[]{50}, 0));
        assertArrayEquals(new int[]{1, 49}, lib.frequenceRange_Get());
        assertTrue(lib.inventoryModelSet(0, false));
        assertFalse(lib.inventoryModelSet(5, false));
        assertEquals(0, lib.inventoryModelGet());
        // A negative first value is accepted and stored as -1, while a negative second value is
        // refused.
        assertTrue(lib.inventoryWaitTime_Set(-5, 300, false));
        assertFalse(lib.inventoryWaitTime_Set(100, -1, false));
        assertArrayEquals(new int[]{-1, 300}, lib.inventoryWaitTime_Get());
        // After this filter is set, the inventory refuses to start.
        lib.filterSet(0, 5, 8, "AB", 0);
        assertFalse(lib.startInventoryTag());
    }
}
