// Stand-in for the RM module maker's reader SDK (not served by any registry): only the members our code calls.
package android.rmapi.listener;

/**
 * Receives inventory reports: one call per tag seen, plus an end-of-inventory notice.
 */
public interface RFID_Callbacklistener {

    void rfid_Callback(boolean success, String data);
}
