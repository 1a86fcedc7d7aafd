package au.com.dalvetra.id

import android.app.Activity

/**
 * Orchestrator: try [native] first; fall back to [customTab] only when
 * [native] throws [GoogleSignInUnavailable].
 *
 * User-cancelled and network errors propagate unchanged.
 */
class FallbackGoogleAuthenticator(
    private val native: GoogleAuthenticator,
    private val customTab: GoogleAuthenticator
) : GoogleAuthenticator {

    override suspend fun authenticate(activity: Activity): AuthResult =
        try {
            native.authenticate(activity)
        } catch (e: GoogleSignInUnavailable) {
            // Only GoogleSignInUnavailable reaches here. The same activity is reused, and
            // customTab errors propagate.
            customTab.authenticate(activity)
        }
}
