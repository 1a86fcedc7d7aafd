package au.com.dalvetra.id;

/**
 * The two-factor ticket expired; the login has to start over.
 */
public final class TwoFAExpired extends Exception {
    /**
     * The ticket cannot be reused, so callers restart the login instead of retrying.
     */
    public TwoFAExpired() {
        super("2fa ticket expired");
    }
}
