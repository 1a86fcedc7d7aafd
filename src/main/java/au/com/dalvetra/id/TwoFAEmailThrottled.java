package au.com.dalvetra.id;

/**
 * The email code was requested too often.
 */
public final class TwoFAEmailThrottled extends Exception {
    /**
     * The message is fixed, so callers tell this case apart by type, not by text.
     */
    public TwoFAEmailThrottled() {
        super("email code requested too often");
    }
}
