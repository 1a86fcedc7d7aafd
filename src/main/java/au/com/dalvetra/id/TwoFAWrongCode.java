package au.com.dalvetra.id;

/**
 * Wrong email or TOTP code.
 */
public final class TwoFAWrongCode extends Exception {
    public TwoFAWrongCode() {
        // Email and TOTP codes share this message, so the type does not say which one failed.
        super("wrong code");
    }
}
