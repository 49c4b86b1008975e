/*
 * Runs UHFModule on a handheld with device code N2, whose reader follows the status an EmshService
 * receiver reports. After initUHF the plugin posts standBy and getPower fails. Each state the test
 * sets is matched to the event it brings: connected, where getPower succeeds; onCharge; and
 * disconnect, which carries a hint to check the EMSH settings.
 */
package com.lorrevan.uhflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;

import com.uhf.base.UHFManager;

import emsh.EmshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UHFModuleEmshTest {

    @Test
    public void aTriggerHandheldFollowsTheEmshStatus() throws Exception {
        ShadowSystemProperties.override("ro.uhf.devicecode", "N2");
        PluginHost host = new PluginHost("300833B2DDD9014000000001");
        EmshService emsh = new EmshService();
        host.activity.registerReceiver(emsh, new IntentFilter(EmshService.REQUEST));
        host.module.initUHF(0, host.callback());
        assertNotNull(host.awaitEvent("standBy", 5000));
        host.module.getPower(host.callback());
        assertEquals("fail", host.answer.getString("code"));

        emsh.setState(0x8, 2);
        assertNotNull(host.awaitEvent("connected", 5000));
        host.module.getPower(host.callback());
        assertEquals("success", host.answer.getString("code"));
        emsh.setState(0x8, 4);
        assertNotNull(host.awaitEvent("onCharge", 5000));
        emsh.setState(0, 4);
        assertTrue(host.awaitEvent("disconnect", 5000).contains("请检查EMSH设置"));

        // The power node is zeroed before the last standBy to show that the plugin writes 1 to it
        // again.
        File node = new File(System.getProperty(UHFManager.POWER_NODE));
        Files.write(node.toPath(), "0".getBytes());
        host.events.clear();
        emsh.setState(0x8, 0);
        assertNotNull(host.awaitEvent("standBy", 5000));
        assertEquals("1", new String(Files.readAllBytes(node.toPath())));

        // After closeUHF the request count must not change over 1.5 s, so the plugin no longer
        // asks the service for its state.
        host.module.closeUHF();
        int requests = emsh.getRequests();
        Thread.sleep(1500);
        host.awaitEvent("none", 100);
        assertEquals(requests, emsh.getRequests());
    }
}
