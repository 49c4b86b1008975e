/*
 * Checks the factory and the power switch. The factory returns MyLib, SLRLib and GXLib for the
 * three module types and hands back the cached object for a type already requested. The power
 * switch writes "1" and "0" to the node file and returns false when the node cannot be opened.
 */
package com.uhf.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gx.rfidlib.GXLib;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import realid.rfidlib.MyLib;
import rm.rfidlib.RMLib;
import slr.rfidlib.SLRLib;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UHFManagerTest {

    @Test
    public void oneInstancePerTypeAndTheTypeFollowsTheLastPick() {
        // Must be set before the first request, because the cached instances keep the context they
        // were built with.
        UHFManager.con = RuntimeEnvironment.getApplication();
        UHFManager um = UHFManager.getUHFImplSigleInstance(UHFModuleType.UM_MODULE);
        assertTrue(um instanceof MyLib);
        assertEquals(UHFModuleType.UM_MODULE, UHFManager.getType());
        assertTrue(UHFManager.getUHFImplSigleInstance(UHFModuleType.SLR_MODULE) instanceof SLRLib);
        assertTrue(UHFManager.getUHFImplSigleInstance(UHFModuleType.GX_MODULE) instanceof GXLib);
        assertEquals(UHFModuleType.GX_MODULE, UHFManager.getType());
        // A second UM request returns the first object and moves getType back to UM_MODULE.
        assertSame(um, UHFManager.getUHFImplSigleInstance(UHFModuleType.UM_MODULE));
        assertEquals(UHFModuleType.UM_MODULE, UHFManager.getType());
    }

    @Test
    public void powerSwitchesTheNodeAndFailsWithoutOne() throws Exception {
        File node = File.createTempFile("power", ".node");
        // Redirects power writes to a temporary file so its contents can be read back.
        System.setProperty(UHFManager.POWER_NODE, node.getPath());
        RMLib lib = new RMLib(RuntimeEnvironment.getApplication());
        assertTrue(lib.powerOn());
        assertEquals("1", new String(Files.readAllBytes(node.toPath())));
        lib.powerOff();
        assertEquals("0", new String(Files.readAllBytes(node.toPath())));
        // A path below a regular file cannot be opened, so the write throws and powerOn returns
        // false.
        System.setProperty(UHFManager.POWER_NODE, node.getPath() + "/missing/node");
        assertFalse(lib.powerOn());
        // Cleared so later tests fall back to the default node.
        System.clearProperty(UHFManager.POWER_NODE);
    }
}
