/*
 * Callback pair for delivering string-array results and a numeric rate.
 */
package com.lorrevan.uhflib.event;

public interface BackResult {
    public void postResult(String[] data);
    public void postInventoryRate(long rate);
}
