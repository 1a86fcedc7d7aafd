package au.com.dalvetra.id;

/**
 * Google sign-in could not be performed; wraps the underlying cause.
 */
public final class GoogleSignInUnavailable extends Exception {

    /**
     * Keeps the original failure as the cause, for callers to inspect.
     */
    public GoogleSignInUnavailable(Throwable cause) {
        super(cause);
    }
}
