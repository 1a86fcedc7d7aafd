package au.com.dalvetra.id;

import android.app.Activity;
import android.content.pm.PackageManager;

import g3.c_2;

import java.io.IOException;

/**
 * Runs Google sign-in from the given activity and delivers the result to the continuation.
 */
public interface GoogleAuthenticator {

    /**
     * The declared exceptions let callers tell a user cancellation apart from sign-in being
     * unavailable or an I/O failure.
     */
    Object authenticate(Activity activity, c_2<? super AuthResult> continuation)
            throws PackageManager.NameNotFoundException,
                   GoogleSignInCancelled,
                   GoogleSignInUnavailable,
                   IOException;
}
