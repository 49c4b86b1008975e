/*
 * Drives UHFModule's JS methods against the UM module. Every test starts from powered(), which
 * powers the module on and waits for the connected event, and close() calls closeUHF after each
 * test. PluginHost carries the calls: code() gives an answer's code, call() gives the whole JSON
 * answer, and events collect in host.events. Most tests set a value, read it back, then check that
 * a refused value leaves the old one in place. inventory() runs a timed inventory and returns the
 * events gathered during it.
 */
package com.lorrevan.uhflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lorrevan.uhflib.util.UHFUtils;
import com.uhf.base.UHFManager;
import com.uhf.base.UHFModuleType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The plugin's jobs on the UM module (initUHF 0), on a field of two tags. */
@RunWith(RobolectricTestRunner.class)
public class UHFModuleUMTest {
    /**
     * Each EPC is 24 hex digits, which is the 6 words that the tests read from word 2 of bank 1.
     */
    private static final String EPC1 = "300833B2DDD9014000000001", EPC2 = "300833B2DDD9014000000002";
    /**
     * powered() sets this. close() powers off whatever host it holds, so a test that closes the
     * module itself sets it to null.
     */
    private PluginHost host;

    /** A page that has powered the UM module on. */
    private UHFModule powered() throws Exception {
        // The PluginHost argument describes the field's tags; the reads below show EPC2 with TID
        // E2003412AABBCCDD and user word 0 reading 0000.
        host = new PluginHost(EPC1 + "," + EPC2 + ":E2003412AABBCCDD:00000000");
        // These UHFUtils flags are static and outlive a test, so they are cleared before each
        // power-on; the loop below then sees only this power-on's result.
        UHFUtils.ifSupportR2000Fun = false;
        UHFUtils.if5100Module = false;
        host.module.initUHF(0, host.callback());
        // The escaped quotes match the JSON text of the event, so only a status of connected
        // counts.
        assertNotNull(host.awaitEvent("\"status\":\"connected\"", 5000));
        // Waits at most 200 × 5 ms = 1 s for the power-on to set ifSupportR2000Fun, and returns
        // anyway once that time is up.
        for (int i = 0; i < 200 && !UHFUtils.ifSupportR2000Fun; i++) {
            Thread.sleep(5);
        }
        return host.module;
    }

    @After
    public void close() {
        if (host != null) {
            host.module.closeUHF();
        }
    }

    /** Runs inventory for ms and gives the events, one a line. */
    private String inventory(UHFModule m, long ms) throws Exception {
        // Clearing first keeps events from earlier steps out of the returned text.
        host.events.clear();
        assertEquals("start", host.call(m::startOrStopRFID).getString("msg"));
        // No event contains "never", so this call simply waits ms while events collect.
        host.awaitEvent("never", ms);
        assertEquals("stop", host.call(m::startOrStopRFID).getString("msg"));
        return String.join("\n", host.events);
    }

    @Test
    public void powerOnFindsTheR2000AndSetPowerTakesItsRange() throws Exception {
        UHFModule m = powered();
        assertTrue(UHFUtils.ifSupportR2000Fun);
        // 33 is accepted; 34 and 4 are refused, and the refused sets leave the power at 33.
        assertEquals("success", host.code(cb -> m.setPower(33, cb)));
        assertEquals("33", host.call(m::getPower).getString("power"));
        assertEquals("fail", host.code(cb -> m.setPower(34, cb)));
        assertEquals("fail", host.code(cb -> m.setPower(4, cb)));
        assertEquals("33", host.call(m::getPower).getString("power"));
    }

    @Test
    public void inventoryEmitsTheFieldsTagsWithTheirRssiUntilStopped() throws Exception {
        UHFModule m = powered();
        String events = inventory(m, 150);
        // With the default read mode the tid field is empty, and each tag has its own rssi: -40
        // for EPC1, -43 for EPC2.
        assertTrue(events, events.contains("\"rssi\":\"-40\",\"epc\":\"" + EPC1 + "\",\"tid\":\"\""));
        assertTrue(events, events.contains("\"rssi\":\"-43\",\"epc\":\"" + EPC2 + "\""));
        // Events are cleared again after the stop; 150 ms with no new events shows that inventory
        // really ended.
        host.events.clear();
        host.awaitEvent("never", 150);
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void writeThenReadWithoutFilterAndBadInputFails() throws Exception {
        UHFModule m = powered();
        // Writes two words at user word 1, so reading words 0..2 gives "0000" + "1234ABCD" =
        // "00001234ABCD".
        assertEquals("success", host.code(cb -> m.writeTagWithoutFilter(3, 1, "1234ABCD", "", cb)));
        assertEquals("00001234ABCD", host.call(cb -> m.readTagWithoutFilter(3, 0, 3, "", cb)).getString("data"));
        // Bank 1 from word 2 for 6 words gives the whole 24-digit EPC, and a null password works
        // like "".
        assertEquals(EPC1, host.call(cb -> m.readTagWithoutFilter(1, 2, 6, null, cb)).getString("data"));
        // Each of these is refused: "123" is not a whole number of 4-digit words, bank 4, a count
        // of 0, a read from word 31 that runs past the user bank, and a seven-character password.
        assertEquals("fail", host.code(cb -> m.writeTagWithoutFilter(3, 0, "123", "", cb)));
        assertEquals("fail", host.code(cb -> m.readTagWithoutFilter(4, 0, 1, "", cb)));
        assertEquals("fail", host.code(cb -> m.readTagWithoutFilter(3, 0, 0, "", cb)));
        assertEquals("fail", host.code(cb -> m.readTagWithoutFilter(3, 31, 2, "", cb)));
        assertEquals("fail", host.code(cb -> m.readTagWithoutFilter(3, 0, 1, "1234567", cb)));
    }

    @Test
    public void writeThenReadWithFilterActsOnTheMatchingTagOnly() throws Exception {
        UHFModule m = powered();
        // The filter matches bank 1 words 2..7 against EPC2, so the write lands only on EPC2.
        assertEquals("success", host.code(cb -> m.writeTagWithFilter(1, 2, 6, EPC2, 3, 0, "BEEF", "", cb)));
        assertEquals("BEEF", host.call(cb -> m.readTagWithFilter(1, 2, 6, EPC2, 3, 0, 1, "", cb)).getString("data"));
        assertEquals("E2003412AABBCCDD", host.call(cb -> m.readTagWithFilter(1, 2, 6, EPC2, 2, 0, 4, "", cb)).getString("data"));
        // EPC1's user word 0 is still 0000, which shows the filtered write did not touch it.
        assertEquals("0000", host.call(cb -> m.readTagWithFilter(1, 2, 6, EPC1, 3, 0, 1, "", cb)).getString("data"));
        // A filter that matches no tag in the field fails both reads and writes.
        assertEquals("fail", host.code(cb -> m.readTagWithFilter(1, 2, 6, "300833B2DDD90140000000FF", 3, 0, 1, "", cb)));
        assertEquals("fail", host.code(cb -> m.writeTagWithFilter(1, 2, 6, "300833B2DDD90140000000FF", 3, 0, "BEEF", "", cb)));
        assertEquals("fail", host.code(cb -> m.writeTagWithFilter(1, 2, 6, EPC2, 3, 0, "BEE", "", cb)));
        assertEquals("fail", host.code(cb -> m.readTagWithFilter(1, 2, 6, "ABC", 3, 0, 1, "", cb)));
    }

    @Test
    public void frequencyModeReadsBackWhatWasSet() throws Exception {
        UHFModule m = powered();
        // Ending on mode 5 leaves each earlier mode overwritten, and every set is read back at
        // once.
        for (int mode : new int[]{3, 4, 0, 5}) {
            assertEquals("success", host.code(cb -> m.setFrequencyMode(mode, cb)));
            assertEquals(String.valueOf(mode), host.call(m::getFrequencyMode).getString("frequencymode"));
        }
    }

    @Test
    public void sessionReadsBackWhatWasSet() throws Exception {
        UHFModule m = powered();
        assertEquals("success", host.code(cb -> m.setSession(2, cb)));
        assertEquals(2, host.call(m::getSession).getIntValue("session"));
        assertEquals("success", host.code(cb -> m.setSession(1, cb)));
        // Session 4 is refused, and the read-back still gives the 1 set before it.
        assertEquals("fail", host.code(cb -> m.setSession(4, cb)));
        assertEquals(1, host.call(m::getSession).getIntValue("session"));
    }

    @Test
    public void inventoryModeReadsBackWhatWasSet() throws Exception {
        UHFModule m = powered();
        assertEquals("success", host.code(cb -> m.inventoryModeSet(1, cb)));
        assertEquals("1", host.call(m::inventoryModeGet).getString("mode"));
        assertEquals("fail", host.code(cb -> m.inventoryModeSet(7, cb)));
        assertEquals("1", host.call(m::inventoryModeGet).getString("mode"));
    }

    @Test
    public void inventoryWaitTimeReadsBackAndPacesTheRounds() throws Exception {
        UHFModule m = powered();
        // The scan time is 300 ms and the wait time 500 ms; the false argument is passed through
        // unchecked by this test.
        assertEquals("success", host.code(cb -> m.inventoryWaitTimeSet(300, 500, false, cb)));
        JSONObject times = host.call(m::inventoryWaitTimeGet);
        assertEquals(300, times.getIntValue("scanTime"));
        assertEquals(500, times.getIntValue("waitTime"));
        // A zero scan and wait pair is refused; the read-back values asserted above stay in effect
        // for the inventory below.
        assertEquals("fail", host.code(cb -> m.inventoryWaitTimeSet(0, 0, false, cb)));
        String events = inventory(m, 300);
        // Two event lines for the two tags: during the 300 ms run each tag is reported once.
        assertEquals(events, 2, events.split("\n").length);
    }

    @Test
    public void readTagModesOneAndTwoAddTheTidAndTheUserBankToTagEvents() throws Exception {
        UHFModule m = powered();
        assertEquals("success", host.code(cb -> m.readTagModeSet(1, false, cb)));
        assertEquals(1, host.call(m::readTagModeGet).getIntValue("mode"));
        // In mode 1 the tid field carries EPC2's TID.
        assertTrue(inventory(m, 150).contains("\"epc\":\"" + EPC2 + "\",\"tid\":\"E2003412AABBCCDD\""));
        assertEquals("fail", host.code(cb -> m.readTagModeSet(9, false, cb)));
        assertEquals(1, host.call(m::readTagModeGet).getIntValue("mode"));
        // mode 2 as the plugin sends it, from word 0 to the user bank's end
        assertEquals("success", host.code(cb -> m.readTagModeSet(2, false, cb)));
        assertTrue(inventory(m, 150).contains("\"tid\":\"E2003412AABBCCDD00000000\""));
    }

    @Test
    public void filterSetLimitsTheInventoryToMatchingTags() throws Exception {
        UHFModule m = powered();
        assertEquals("success", host.code(cb -> m.filterSet(1, 2, 6, EPC2, cb)));
        String events = inventory(m, 150);
        // Only EPC2 passes the filter, so EPC1 must be absent from every event.
        assertTrue(events, events.contains(EPC2) && !events.contains(EPC1));
        assertEquals("fail", host.code(cb -> m.filterSet(1, 2, 6, "12", cb)));
        // Bank 1 with length 0 and empty data clears the filter, so EPC1 appears again.
        assertEquals("success", host.code(cb -> m.filterSet(1, 0, 0, "", cb)));
        assertTrue(inventory(m, 150).contains(EPC1));
    }

    @Test
    public void getTempAnswersTheModuleTemperature() throws Exception {
        UHFModule m = powered();
        float temp = Float.parseFloat(host.call(m::getTemp).getString("moduletemp"));
        // Any temperature from 30 to 60 degrees inclusive passes.
        assertTrue(temp >= 30 && temp <= 60);
    }

    @Test
    public void closeUHFStopsAndPowersTheModuleOff() throws Exception {
        UHFModule m = powered();
        // The host is kept in a local so it can be called after close, and host is set to null so
        // @After does not close the module a second time.
        PluginHost page = host;
        m.closeUHF();
        host = null;
        assertEquals("fail", page.code(m::getPower));
        assertNull(UHFUtils.uhfMangerImpl);
        // After close the power node file holds "0", the shared implementation is cleared, and the
        // UM implementation's powerGet gives -1.
        assertEquals("0", new String(Files.readAllBytes(new File(System.getProperty(UHFManager.POWER_NODE)).toPath())));
        assertEquals(-1, UHFManager.getUHFImplSigleInstance(UHFModuleType.UM_MODULE).powerGet());
    }
}
