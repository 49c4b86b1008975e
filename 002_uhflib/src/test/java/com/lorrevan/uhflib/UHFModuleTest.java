/*
 * Checks three UHFModule behaviours through PluginHost. A call made before initUHF answers fail,
 * with a message for getPower. initUHF answers success and raises a POWEREvent. Tags keep arriving
 * as iDataUHFEvent once setRFIDListener has been called.
 */
package com.lorrevan.uhflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UHFModuleTest {

    @Test
    public void callsBeforeInitUHFFailWithAMessage() throws Exception {
        // No initUHF call precedes these, so each answer comes from the module before it has been
        // initialised.
        PluginHost host = new PluginHost("");
        host.module.getPower(host.callback());
        assertEquals("fail", host.answer.getString("code"));
        assertEquals("接口调用异常", host.answer.getString("msg"));
        host.module.setRFIDListener(host.callback());
        assertEquals("fail", host.answer.getString("code"));
    }

    @Test
    public void initUHFAnswersSuccessAndReportsThePowerOn() throws Exception {
        PluginHost host = new PluginHost("300833B2DDD9014000000001");
        host.module.initUHF(0, host.callback());
        assertEquals("success", host.answer.getString("code"));
        assertNotNull(host.awaitEvent("POWEREvent", 5000));
        host.module.closeUHF();
    }

    @Test
    public void afterSetRFIDListenerTagsStillArrive() throws Exception {
        PluginHost host = new PluginHost("300833B2DDD9014000000001");
        host.module.initUHF(0, host.callback());
        // Waiting for the connected event makes setRFIDListener run on a module that is already
        // powered.
        assertNotNull(host.awaitEvent("connected", 5000));
        assertEquals("success", host.code(host.module::setRFIDListener));
        assertEquals("start", host.call(host.module::startOrStopRFID).getString("msg"));
        assertNotNull(host.awaitEvent("iDataUHFEvent", 3000));
        // A second startOrStopRFID call turns inventory off, and null is passed because its answer
        // is not checked here.
        host.module.startOrStopRFID(null);
        host.module.closeUHF();
    }
}
