package au.com.dalvetra.reach.sessions;

/**
 * Process-global configuration for the embedded Sessions module: the auth provider and an
 * activity-attach hook. Both are null until the host sets them.
 */
public final class Sessions {

    private Sessions() {
    }

    public static final Sessions INSTANCE = new Sessions();


    /** Auth provider for the embedded Sessions code path; null until the host wires it. */
    private static volatile SessionsAuthProvider auth;

    /**
     * Returns null until setAuth has been called, so callers must check before use.
     */
    public final SessionsAuthProvider getAuth() {
        return auth;
    }

    /**
     * The field is volatile, so a provider set on one thread is seen by readers on any other
     * thread.
     */
    public final void setAuth(SessionsAuthProvider value) {
        auth = value;
    }


    /** Optional activity-attach hook; null until the host sets it. */
    private static volatile kotlin.jvm.functions.Function2<String, String, kotlin.Unit> onAttachActivity;

    public final kotlin.jvm.functions.Function2<String, String, kotlin.Unit> getOnAttachActivity() {
        return onAttachActivity;
    }

    /**
     * Same visibility rule as setAuth; passing null clears the hook.
     */
    public final void setOnAttachActivity(kotlin.jvm.functions.Function2<String, String, kotlin.Unit> value) {
        onAttachActivity = value;
    }
}
