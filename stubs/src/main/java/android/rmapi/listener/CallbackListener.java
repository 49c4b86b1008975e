// Stand-in for the RM module maker's reader SDK (not served by any registry): only the members our code calls.
package android.rmapi.listener;

/**
 * Receives the reply to a single module command as a success flag and a text message.
 */
public interface CallbackListener {

    void callback(boolean success, String message);
}
