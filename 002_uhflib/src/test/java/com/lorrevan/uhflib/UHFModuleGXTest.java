/*
 * Drives UHFModule with initUHF(2), the GX module, through PluginHost on two tags; EPC1 has TID
 * and user data and EPC2 only a TID. Each test starts from a fresh host that is powered on and
 * connected, and closeUHF runs afterwards. The tests check the code, data and event fields of the
 * JSON answers for inventory, tag memory access, 6B reads and reader settings. They include the
 * values each setter refuses.
 */
package com.lorrevan.uhflib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lorrevan.uhflib.util.UHFUtils;
import com.uhf.base.UHFManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** UHFModule after initUHF(2): the GX module's jobs as a uni-app page calls them. */
@RunWith(RobolectricTestRunner.class)
public class UHFModuleGXTest {
    private static final String EPC1 = "300833B2DDD9014000000001", EPC2 = "300833B2DDD9014000000002";
    private static final String TID1 = "E2801170200012345678ABCD", USER1 = "00112233";
    private PluginHost host;

    @Before
    public void initUHF() throws Exception {
        // Each tag is EPC:TID:USER, and tags are separated by commas.
        host = new PluginHost(EPC1 + ":" + TID1 + ":" + USER1 + "," + EPC2 + ":E2801170200022345678ABCD");
        assertEquals("success", host.call(cb -> host.module.initUHF(2, cb)).getString("code"));
        assertNotNull(host.awaitEvent("\"status\":\"connected\"", 5000));
    }

    @After
    public void closeUHF() {
        host.module.closeUHF();
    }

    /** Toggles an inventory on, waits for a tag event holding text, and toggles it off. */
    private String inventoryEvent(Runnable toggle, String text) throws InterruptedException {
        // Clearing events first ensures the match comes from this inventory. The one toggle both
        // starts and stops, so it runs twice. The result is null if nothing matched within 2 s.
        host.events.clear();
        toggle.run();
        String event = host.awaitEvent(text, 2000);
        toggle.run();
        return event;
    }

    @Test
    public void powerOnConnectsAndCloseUHFPowersOffAndClosesThePort() throws Exception {
        assertEquals("success", host.code(cb -> host.module.getPower(cb)));
        UHFManager gx = UHFUtils.uhfMangerImpl;
        host.module.closeUHF();
        // closeUHF writes 0 to the power node, and the manager kept from before the close reports
        // -1 for power.
        assertEquals("0", new String(Files.readAllBytes(new File(System.getProperty(UHFManager.POWER_NODE)).toPath())));
        assertEquals(-1, gx.powerGet());
    }

    @Test
    public void inventoryReportsTagsInEachReadTagMode() throws Exception {
        Runnable toggle = () -> host.module.startOrStopRFID(host.callback());
        // These are the extra data expected per read-tag mode: none, TID, user, TID then user, TID
        // then eight zero bytes, eight zero bytes. Modes 1 to 5 report it in the tid field, mode 0
        // events have no tid, and every event carries rssi -40.
        String[] extra = {null, TID1, USER1, TID1 + USER1, TID1 + "0000000000000000", "0000000000000000"};
        for (int mode = 0; mode < extra.length; mode++) {
            int m = mode;
            assertEquals("success", host.code(cb -> host.module.readTagModeSet(m, false, cb)));
            assertEquals(mode, host.call(cb -> host.module.readTagModeGet(cb)).getIntValue("mode"));
            String event = inventoryEvent(toggle, extra[mode] == null ? EPC1 : "\"tid\":\"" + extra[mode] + "\"");
            assertNotNull("mode " + mode, event);
            assertTrue(event.contains("\"epc\":\"" + EPC1 + "\"") && event.contains("\"rssi\":\"-40\""));
            assertEquals(mode == 0, !event.contains("tid"));
        }
        host.module.readTagModeSet(0, false, host.callback());
    }

    @Test
    public void sixBAndSixCInventoryReportsTypeTidEpcAndUser() throws Exception {
        // 6C events carry TID1, EPC1 and USER1. 6B events carry the first 16 hex digits of the TID
        // as tid, an empty epc and the first two user bytes as usr.
        Runnable toggle = () -> host.module.startOrStop6BAnd6CRFID(true, 0, 2, host.callback());
        String c = inventoryEvent(toggle, "\"type\":\"6C\"");
        assertTrue(c, c.contains("\"tid\":\"" + TID1 + "\"") && c.contains("\"epc\":\"" + EPC1 + "\"")
                && c.contains("\"usr\":\"" + USER1 + "\""));
        String b = inventoryEvent(toggle, "\"type\":\"6B\"");
        assertTrue(b, b.contains("\"tid\":\"E280117020001234\"") && b.contains("\"epc\":\"\"")
                && b.contains("\"usr\":\"0011\""));
    }

    @Test
    public void tagMemoryIsReadAndWrittenWithAndWithoutFilter() {
        // Unfiltered calls act on EPC1, so BEEF replaces 0011 and two words read BEEF2233. Writing
        // word 1 of EPC2 leaves word 0 at 0000. TID words 2 to 5 are TID1 from its ninth hex digit
        // on.
        assertEquals("success", host.code(cb -> host.module.writeTagWithoutFilter(3, 0, "BEEF", "", cb)));
        assertEquals("BEEF2233", host.call(cb -> host.module.readTagWithoutFilter(3, 0, 2, "", cb)).getString("data"));
        assertEquals("success", host.code(cb -> host.module.writeTagWithFilter(1, 32, 96, EPC2, 3, 1, "CAFE", "", cb)));
        assertEquals("0000CAFE", host.call(cb -> host.module.readTagWithFilter(1, 32, 96, EPC2, 3, 0, 2, "", cb)).getString("data"));
        assertEquals(TID1.substring(8), host.call(cb -> host.module.readTagWithoutFilter(2, 2, 4, "", cb)).getString("data"));
    }

    @Test
    public void tagAccessFailsForAWrongPasswordAMissingTagOrAnOverrun() {
        // A non-default password fails, a filter naming an absent EPC fails, and seven TID words
        // overrun TID1's six. The last read shows no failed write changed EPC1's user data.
        assertEquals("fail", host.code(cb -> host.module.readTagWithoutFilter(3, 0, 1, "00000001", cb)));
        assertEquals("fail", host.code(cb -> host.module.writeTagWithoutFilter(3, 0, "BEEF", "00000001", cb)));
        assertEquals("fail", host.code(cb -> host.module.readTagWithFilter(1, 32, 96, "300833B2DDD90140000000FF", 3, 0, 1, "", cb)));
        assertEquals("fail", host.code(cb -> host.module.writeTagWithFilter(1, 32, 96, "300833B2DDD90140000000FF", 3, 0, "BEEF", "", cb)));
        assertEquals("fail", host.code(cb -> host.module.readTagWithoutFilter(2, 0, 7, "", cb)));
        assertEquals(USER1, host.call(cb -> host.module.readTagWithoutFilter(3, 0, 2, "", cb)).getString("data"));
    }

    @Test
    public void read6BTagReadsTheUserBytesOfTheTagWithThatUid() {
        // The uid is the first 16 hex digits of TID1. The answer 1122 is the second and third
        // bytes of USER1 and comes back in msg, not data. An unknown uid fails.
        JSONObject answer = host.call(cb -> host.module.read6BTag(1, 1, 2, "E280117020001234", cb));
        assertEquals("1122", answer.getString("msg"));
        assertEquals("fail", host.code(cb -> host.module.read6BTag(1, 1, 2, "FFFF117020001234", cb)));
        // The 6B read leaves the protocol at 0.
        assertEquals(0, host.call(cb -> host.module.getRFIDAgreement(cb)).getIntValue("agreement"));
    }

    @Test
    public void powerIsSetAndGot() {
        assertEquals("success", host.code(cb -> host.module.setPower(20, cb)));
        assertEquals("20", host.call(cb -> host.module.getPower(cb)).getString("power"));
        // 34 is refused and the power stays at the 20 set before.
        assertEquals("fail", host.code(cb -> host.module.setPower(34, cb)));
        assertEquals("20", host.call(cb -> host.module.getPower(cb)).getString("power"));
    }

    @Test
    public void frequencyModeAndRangeAreSetAndGot() {
        for (int mode = 0; mode < 4; mode++) {
            int m = mode;
            assertEquals("success", host.code(cb -> host.module.setFrequencyMode(m, cb)));
            assertEquals(String.valueOf(mode), host.call(cb -> host.module.getFrequencyMode(cb)).getString("frequencymode"));
        }
        // Modes 0 to 3 are accepted and 4 is refused. With mode 3 the range keeps channel indexes
        // 1, 2 and 49 exactly as given, while 50 is refused.
        assertEquals("fail", host.code(cb -> host.module.setFrequencyMode(4, cb)));
        assertEquals("success", host.code(cb -> host.module.setFrequenceRange(3, new int[]{1, 2, 49}, cb)));
        assertArrayEquals(new int[]{1, 2, 49}, UHFUtils.uhfMangerImpl.frequenceRange_Get());
        assertEquals("fail", host.code(cb -> host.module.setFrequenceRange(3, new int[]{50}, cb)));
    }

    @Test
    public void sessionAndInventoryModeAreSetAndGot() {
        assertEquals("success", host.code(cb -> host.module.setSession(2, cb)));
        assertEquals("success", host.code(cb -> host.module.inventoryModeSet(1, cb)));
        assertEquals(2, host.call(cb -> host.module.getSession(cb)).getIntValue("session"));
        assertEquals("1", host.call(cb -> host.module.inventoryModeGet(cb)).getString("mode"));
        // Session 4 and inventory mode 2 are refused, and the session set before stays.
        assertEquals("fail", host.code(cb -> host.module.setSession(4, cb)));
        assertEquals("fail", host.code(cb -> host.module.inventoryModeSet(2, cb)));
        assertEquals(2, host.call(cb -> host.module.getSession(cb)).getIntValue("session"));
    }

    @Test
    public void protocolIsSetAndGot() {
        assertEquals("success", host.code(cb -> host.module.setRFIDAgreement(3, cb)));
        assertEquals(3, host.call(cb -> host.module.getRFIDAgreement(cb)).getIntValue("agreement"));
        // Protocol 4 is refused and 3 stays; the last call puts 0 back.
        assertEquals("fail", host.code(cb -> host.module.setRFIDAgreement(4, cb)));
        assertEquals(3, host.call(cb -> host.module.getRFIDAgreement(cb)).getIntValue("agreement"));
        host.module.setRFIDAgreement(0, host.callback());
    }

    @Test
    public void inventoryWaitTimeIsSetAndGot() {
        assertEquals("success", host.code(cb -> host.module.inventoryWaitTimeSet(500, 200, false, cb)));
        JSONObject answer = host.call(cb -> host.module.inventoryWaitTimeGet(cb));
        assertEquals(500, answer.getIntValue("scanTime"));
        assertEquals(200, answer.getIntValue("waitTime"));
        // A negative wait time is refused.
        assertEquals("fail", host.code(cb -> host.module.inventoryWaitTimeSet(500, -1, false, cb)));
    }
}
