/*
 * Sends action-only broadcasts that ask for the scan key to be locked or unlocked. A null context
 * makes either method return without sending anything.
 */
package com.lorrevan.uhflib.util;

import android.content.Context;
import android.content.Intent;

public class ScanUtils {

    public static final String KEY_LOCK_SCAN_ACTION = "android.intent.action.BARCODELOCKSCANKEY";
    public static final String KEY_UNLOCK_SCAN_ACTION = "android.intent.action.BARCODEUNLOCKSCANKEY";

    /**
     * 锁定扫描键参数设置广播
     */
    public static void lockScanKey(Context mContext) {
        if (mContext != null) {
            // The intent carries no extras, component or package, only the action string.
            Intent intent = new Intent(KEY_LOCK_SCAN_ACTION);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 解锁扫描键参数设置广播
     */
    public static void unlockScanKey(Context mContext) {
        if (mContext != null) {
            Intent intent = new Intent(KEY_UNLOCK_SCAN_ACTION);
            mContext.sendBroadcast(intent);
        }
    }

}
