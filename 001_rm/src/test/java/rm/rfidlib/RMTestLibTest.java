/*
 * Checks where RMTestLib differs from RMLib: answers only count once a blocking wait ends. A power
 * set and get on the handheld's /dev/ttyS4 port return only after at least two seconds. A firmware
 * update returns its result once the caller's thread is interrupted.
 */
package rm.rfidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** RMTestLib where it takes another path than RMLib: waits on a monitor that the answer notifies. */
@RunWith(RobolectricTestRunner.class)
public class RMTestLibTest {
    RMTestLib lib;

    @Before
    public void setUp() throws Exception {
        // Every test starts with the module powered on, and tearDown powers it off so the next
        // test opens the port afresh.
        lib = new RMTestLib(RMLibTest.setUpHandheld("/dev/ttyS4"));
        assertTrue(lib.powerOn());
    }

    @After
    public void tearDown() {
        lib.powerOff();
    }

    @Test
    public void anAnswerThatComesFirstCountsAfterTheFullWait() {
        long start = System.currentTimeMillis();
        assertTrue(lib.powerSet(20));
        assertEquals(20, lib.powerGet());
        // This bound is the point of the test: the answer arrives first but still counts only
        // after the full 2000 ms wait.
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    public void firmwareUpdateReportsTheUpgradeMessageWhenTheWaitEnds() throws Exception {
        File image = new File(Files.createTempDirectory("fw").toFile(), "RM70-V4.0.0.bin");
        Files.write(image.toPath(), new byte[]{1});
        AtomicBoolean upgraded = new AtomicBoolean();
        // the 100 s wait is cut short as a caller would: by interrupting the waiting thread
        Thread caller = new Thread(() -> upgraded.set(lib.updateFirmwareRm(image.getParent(), image.getName())));
        caller.start();
        // The 200 ms sleep lets the caller reach its wait before the interrupt, and join(2000)
        // bounds the test if the update never returns.
        Thread.sleep(200);
        caller.interrupt();
        caller.join(2000);
        assertTrue(upgraded.get());
        // The version read back is the image's file name without its .bin extension.
        assertEquals("RM70-V4.0.0", lib.firmwareVerGet());
    }
}
