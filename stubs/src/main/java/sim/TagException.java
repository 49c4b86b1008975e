// Stand-in for the UHF module (a device): the simulated tag field's failures.
package sim;

/**
 * What a tag answers when an operation fails.
 */
public class TagException extends Exception {
    public enum Reason { NO_TAG, WRONG_PASSWORD, LOCKED, OVERRUN, BAD_DATA }

    public final Reason reason;

    public TagException(Reason reason) {
        super(reason.name());
        this.reason = reason;
    }
}
