/*
 * Runs a background loop that passes tag rows to the BackResult while posting is on and the shared
 * UHFManager exists. It sleeps 20 ms whenever no row is taken. Once a second it posts the count of
 * rows handed in that window, but only while posting, and restarts the count. destoryThread ends
 * the loop for good: clearing running stops it on the next pass, and the interrupt cuts a pending
 * sleep short.
 */
package com.lorrevan.uhflib.event;

import com.lorrevan.uhflib.util.UHFUtils;
import com.uhf.base.UHFManager;

/**
 * While posting, drains the reader's tag buffer into the BackResult and reports the tags read
 * per second.
 */
public class GetRFIDThread extends Thread {
    private BackResult backResult;
    /**
     * Both flags are volatile because other threads flip them and the loop reads them on every
     * pass.
     */
    private volatile boolean ifPostMsg = false;
    private volatile boolean running = true;

    public void setBackResult(BackResult backResult) {
        this.backResult = backResult;
    }

    public boolean isIfPostMsg() {
        return ifPostMsg;
    }

    public void setIfPostMsg(boolean ifPostMsg) {
        this.ifPostMsg = ifPostMsg;
    }

    public void destoryThread() {
        running = false;
        ifPostMsg = false;
        interrupt();
    }

    @Override
    public void run() {
        long count = 0;
        long start = System.currentTimeMillis();
        while (running) {
            // The manager is read on each pass, so a manager replaced or cleared elsewhere is
            // picked up. A null manager is treated as an empty buffer.
            UHFManager manager = UHFUtils.uhfMangerImpl;
            String[] data = ifPostMsg && manager != null ? manager.readTagFromBuffer() : null;
            if (data != null) {
                // backResult must be set before posting is switched on, or this call throws.
                backResult.postResult(data);
                count++;
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            long now = System.currentTimeMillis();
            if (now - start >= 1000) {
                if (ifPostMsg) {
                    backResult.postInventoryRate(count);
                }
                count = 0;
                start = now;
            }
        }
    }
}
