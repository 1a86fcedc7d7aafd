package au.com.dalvetra.reach.sessions;

import java.util.Objects;

/**
 * Validation rule for session names: 1-64 characters from {@code [A-Za-z0-9_.-]}, starting with a
 * letter or digit.
 */
public final class SessionNames {

    private SessionNames() {
    }

    public static final SessionNames INSTANCE = new SessionNames();


    /** Plain-language rule for inline UI helper text. */
    public static final String RULE = "Use 1-64 letters, digits, '_', '.', '-' "
            + "(must start with a letter or digit)";


    /**
     * The first class matches one character and the tail up to 63 more, which gives the 1-64
     * length stated in RULE.
     */
    private static final kotlin.text.Regex nameRe =
            new kotlin.text.Regex("^[A-Za-z0-9][A-Za-z0-9_.-]{0,63}$");

    public final boolean isValid(String name) {
        // Null throws NullPointerException; the empty string is rejected by the match.
        Objects.requireNonNull(name, "name");

        return nameRe.toPattern().matcher(name).matches();
    }
}
