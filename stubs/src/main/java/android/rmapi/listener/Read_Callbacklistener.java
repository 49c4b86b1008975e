// Stand-in for the RM module maker's reader SDK (not served by any registry): only the members our code calls.
package android.rmapi.listener;

/**
 * Receives the result of a tag read: a success flag and the data read.
 */
public interface Read_Callbacklistener {

    void read_Callback(Boolean success, String data);
}
