/*
 * Runs a browser-based Google sign-in: a random state and a loopback server's port go into the ID
 * service URL, and a Custom Tab opens that URL. The call then suspends until the server yields the
 * code for that state or the timeout ends.
 */
package au.com.dalvetra.id

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import java.net.URLEncoder
import java.security.SecureRandom

class CustomTabGoogleAuthenticator(
    private val productName: String,
    private val idBaseUrl: String = IdApiKt.ID_BASE_URL.trimEnd('/'),
    private val themeColor: Int? = null,
    private val timeoutMs: Long = 120_000L
) : GoogleAuthenticator {

    override suspend fun authenticate(activity: Activity): AuthResult {
        val state = randomState()
        val server = LoopbackCallbackServer(state)

        val authUrl = buildAuthUrl(state, server.port)
        val uri = Uri.parse(authUrl)

        try {
            val builder = CustomTabsIntent.Builder()
            themeColor?.let { color ->
                // Force an opaque toolbar colour
                val argb = 0xFF000000.toInt() or color
                builder.setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(argb)
                        .build()
                )
            }
            val tab = builder.build()
            tab.intent.data = uri
            activity.startActivity(tab.intent, tab.startAnimationBundle)

            // Waits at most timeoutMs, two minutes by default, for the callback code.
            val code = server.awaitCode(timeoutMs)
            return AuthResult(code = code)
        } catch (e: Exception) {
            // Closes the listener when launching or waiting throws, then rethrows the same
            // exception.
            server.close()
            throw e
        }
    }

    /**
     * Port is an Int and needs no encoding; state and product are form-encoded as UTF-8.
     */
    internal fun buildAuthUrl(state: String, port: Int): String =
        "$idBaseUrl/api/auth/callback/google" +
            "?state=${encodeParam(state)}" +
            "&port=$port" +
            "&product=${encodeParam(productName)}"

    private fun randomState(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Sixteen random bytes become 32 lowercase hex characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun encodeParam(s: String): String =
        URLEncoder.encode(s, "UTF-8")
}
