/*
 * Drives UHFModule with initUHF(1), the SLR module, through PluginHost on EPC1 with its TID, and
 * EPC2. powerOn waits for the connected event and then for UHFUtils to flag the module as 5100 or
 * 7100, which the module property decides. It then clears the filter and read-tag mode. Tests
 * check each module's default inventory mode, the events an inventory posts, tag memory access and
 * the limits of each setting. tearDown clears the module property and closes the plugin.
 */
package com.lorrevan.uhflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lorrevan.uhflib.util.UHFUtils;
import com.uhf.api.cls.Reader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SLR module (initUHF 1) through the plugin, as a uni-app page uses it. */
@RunWith(RobolectricTestRunner.class)
public class UHFModuleSLRTest {
    static final String EPC1 = "300833B2DDD9014000000001", EPC2 = "300833B2DDD9014000000002";
    static final String TID1 = "E2801105200000000000AAAA";

    private PluginHost host;

    /** Powers the SLR module on through the plugin, with the field holding two tags. */
    private PluginHost powerOn() throws Exception {
        host = new PluginHost(EPC1 + ":" + TID1 + "," + EPC2);
        host.module.initUHF(1, host.callback());
        assertNotNull(host.awaitEvent("\"status\":\"connected\"", 5000));
        // The module flag can arrive after the connected event, so this polls it up to 200 times
        // at 10 ms.
        for (int i = 0; i < 200 && !UHFUtils.if5100Module && !UHFUtils.if7100Moudle; i++) {
            Thread.sleep(10);
        }
        // The one SLRLib of the run keeps the module's filter and read-tag mode between tests.
        assertEquals("success", host.code(cb -> host.module.filterSet(0, 0, 0, "", cb)));
        assertEquals("success", host.code(cb -> host.module.readTagModeSet(0, false, cb)));
        return host;
    }

    @After
    public void tearDown() {
        System.clearProperty(Reader.PROP_MODULE);
        if (host != null) {
            host.module.closeUHF();
        }
    }

    /**
     * startOrStopRFID toggles: its first answer says start and its second says stop. Each text
     * must appear in an event within 3 s, and events are cleared first so older ones cannot match.
     */
    private void inventoryPosts(String... texts) throws Exception {
        host.events.clear();
        assertEquals("start", host.call(cb -> host.module.startOrStopRFID(cb)).getString("msg"));
        for (String text : texts) {
            assertNotNull(text, host.awaitEvent(text, 3000));
        }
        assertEquals("stop", host.call(cb -> host.module.startOrStopRFID(cb)).getString("msg"));
    }

    @Test
    public void a5100PowersOnInRealTimeModeAndPostsEveryTag() throws Exception {
        powerOn();
        assertTrue(UHFUtils.if5100Module);
        // A 5100 starts in inventory mode 0; the 7100 test expects mode 3.
        assertEquals("0", host.call(cb -> host.module.inventoryModeGet(cb)).getString("mode"));
        inventoryPosts("\"epc\":\"" + EPC1, "\"epc\":\"" + EPC2);
        assertEquals("success", host.code(cb -> host.module.readTagModeSet(1, false, cb)));
        assertEquals(1, host.call(cb -> host.module.readTagModeGet(cb)).getIntValue("mode"));
        inventoryPosts("\"tid\":\"" + TID1);
        // setInventoryReadTagMode(0) goes back to EPC-only events. Mode 5 is taken and 9 refused,
        // keeping 5. The EPC2 filter leaves no event naming EPC1.
        assertEquals("success", host.code(cb -> host.module.setInventoryReadTagMode(0, false, cb)));
        assertEquals("success", host.code(cb -> host.module.inventoryModeSet(5, cb)));
        assertEquals("fail", host.code(cb -> host.module.inventoryModeSet(9, cb)));
        assertEquals("5", host.call(cb -> host.module.inventoryModeGet(cb)).getString("mode"));
        assertEquals("success", host.code(cb -> host.module.filterSet(1, 32, 96, EPC2, cb)));
        inventoryPosts("\"epc\":\"" + EPC2);
        assertTrue(host.events.stream().noneMatch(e -> e.contains(EPC1)));
    }

    @Test
    public void a7100PowersOnInItsQueueMode() throws Exception {
        System.setProperty(Reader.PROP_MODULE, "7100");
        powerOn();
        assertTrue(UHFUtils.if7100Moudle);
        assertEquals("3", host.call(cb -> host.module.inventoryModeGet(cb)).getString("mode"));
        inventoryPosts("\"epc\":\"" + EPC1, "\"epc\":\"" + EPC2);
    }

    @Test
    public void readAndWriteWithAndWithoutFilter() throws Exception {
        powerOn();
        // Six TID words are TID1. The unfiltered write of eight hex digits fills EPC1's first two
        // user words, so a filtered read of EPC1 later gives ABCD while EPC2 gives BEEF.
        assertEquals(TID1, host.call(cb -> host.module.readTagWithoutFilter(2, 0, 6, "", cb)).getString("data"));
        assertEquals("success", host.code(cb -> host.module.writeTagWithoutFilter(3, 0, "ABCD1234", "", cb)));
        assertEquals("ABCD1234", host.call(cb -> host.module.readTagWithoutFilter(3, 0, 2, "", cb)).getString("data"));
        assertEquals("success", host.code(cb -> host.module.writeTagWithFilter(1, 32, 96, EPC2, 3, 0, "BEEF", "00000000", cb)));
        assertEquals("BEEF", host.call(cb -> host.module.readTagWithFilter(1, 32, 96, EPC2, 3, 0, 1, "", cb)).getString("data"));
        assertEquals("ABCD", host.call(cb -> host.module.readTagWithFilter(1, 32, 96, EPC1, 3, 0, 1, "", cb)).getString("data"));
        // An absent EPC fails, six hex digits for a write fail, and seven TID words overrun TID1's
        // six.
        assertEquals("fail", host.code(cb -> host.module.readTagWithFilter(1, 32, 96, "300833B2DDD9014000000009", 3, 0, 1, "", cb)));
        assertEquals("fail", host.code(cb -> host.module.writeTagWithFilter(1, 32, 96, EPC2, 3, 0, "ABCDEF", "", cb)));
        assertEquals("fail", host.code(cb -> host.module.readTagWithoutFilter(2, 0, 7, "", cb)));
    }

    @Test
    public void readerSettingsKeepWhatWasSet() throws Exception {
        powerOn();
        // Power 31 is refused and 26 taken. Frequency mode 7 is refused, keeping 2. The range with
        // two channels under mode 2 is taken, while the one under mode 1 is refused.
        assertEquals("fail", host.code(cb -> host.module.setPower(31, cb)));
        assertEquals("success", host.code(cb -> host.module.setPower(26, cb)));
        assertEquals("26", host.call(cb -> host.module.getPower(cb)).getString("power"));
        assertEquals("success", host.code(cb -> host.module.setFrequencyMode(2, cb)));
        assertEquals("fail", host.code(cb -> host.module.setFrequencyMode(7, cb)));
        assertEquals("2", host.call(cb -> host.module.getFrequencyMode(cb)).getString("frequencymode"));
        assertEquals("success", host.code(cb -> host.module.setFrequenceRange(2, new int[]{865700, 866300}, cb)));
        assertEquals("fail", host.code(cb -> host.module.setFrequenceRange(1, new int[]{920125}, cb)));
        assertEquals("success", host.code(cb -> host.module.setSession(2, cb)));
        assertEquals(2, host.call(cb -> host.module.getSession(cb)).getIntValue("session"));
        assertEquals("success", host.code(cb -> host.module.setGen2Target(1, cb)));
        assertEquals(1, host.call(cb -> host.module.getGen2Target(cb)).getIntValue("target"));
        assertEquals("success", host.code(cb -> host.module.setGen2Decode(5, cb)));
        assertEquals(5, host.call(cb -> host.module.getGen2Decode(cb)).getIntValue("decode"));
        assertEquals("success", host.code(cb -> host.module.inventoryWaitTimeSet(100, 50, false, cb)));
        JSONObject wait = host.call(cb -> host.module.inventoryWaitTimeGet(cb));
        assertEquals(100, wait.getIntValue("scanTime"));
        assertEquals(50, wait.getIntValue("waitTime"));
        // The temperature comes back as a string from its property, which is cleared afterwards.
        System.setProperty(Reader.PROP_TEMPERATURE, "52");
        assertEquals("52", host.call(cb -> host.module.getTemp(cb)).getString("moduletemp"));
        System.clearProperty(Reader.PROP_TEMPERATURE);
    }
}
