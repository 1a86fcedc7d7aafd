package au.com.dalvetra.id

import android.app.Activity
import android.content.pm.PackageManager
import java.io.IOException

/**
 * Runs Google sign-in from the given activity and delivers the result to the continuation.
 */
interface GoogleAuthenticator {

    /**
     * The declared exceptions let callers tell a user cancellation apart from sign-in being
     * unavailable or an I/O failure.
     */
    @Throws(
        PackageManager.NameNotFoundException::class,
        GoogleSignInCancelled::class,
        GoogleSignInUnavailable::class,
        IOException::class,
    )
    suspend fun authenticate(activity: Activity): AuthResult
}
