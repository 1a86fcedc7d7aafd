/*
 * Runs sign-in: it takes an email and password or a Google id token, and runs the repository call
 * in lifecycleScope. On success it starts MainActivity in a fresh task and finishes. Both paths
 * set the busy state before launching and reset it in finally, so the controls come back whatever
 * the outcome. Failures are logged and mapped by messageFor to a string resource shown in
 * errorText, while GoogleSignInCancelled only hides the error. Password sign-in saves the session
 * through Prefs before navigating, and Google sign-in instead passes the token as the
 * "google_idtoken" extra.
 */
package au.com.dalvetra.reach

import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import au.com.dalvetra.id.GoogleSignInCancelled
import au.com.dalvetra.reach.databinding.ActivityLoginBinding
import java.io.IOException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Sign-in screen: email/password, Google sign-in, and links that open
 * the forgot-password and sign-up pages in a Custom Tab.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    /**
     * Built on first use, so an activity that never attempts sign-in never creates a repository.
     */
    private val repo: AuthRepository by lazy { AuthRepository() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyLogoGradient()

        binding.signInButton.setOnClickListener { signInWithPassword() }
        binding.googleButton.setOnClickListener { signInWithGoogle() }
        binding.forgotLink.setOnClickListener {
            openInBrowser("https://accounts.example/forgot-password")
        }
        binding.createLink.setOnClickListener {
            openInBrowser("https://accounts.example/signup")
        }
        // Enter from email field jumps to password.
        binding.emailInput.setOnEditorActionListener { _, actionId, _ -> onEmailEditorAction(actionId) }
        // Enter from password triggers sign-in.
        binding.passwordInput.setOnEditorActionListener { _, actionId, _ -> onPasswordEditorAction(actionId) }
    }

    /**
     * Returns true only for IME_ACTION_NEXT, consuming the action. Any other action returns false
     * and is left to the keyboard's default handling.
     */
    fun onEmailEditorAction(actionId: Int): Boolean =
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.passwordInput.requestFocus(); true
            } else false

    /**
     * DONE goes through the same empty-field check as the sign-in button.
     */
    fun onPasswordEditorAction(actionId: Int): Boolean =
            if (actionId == EditorInfo.IME_ACTION_DONE) { signInWithPassword(); true }
            else false

    private fun applyLogoGradient() {
        // post defers the work until the view is attached and laid out, after onCreate returns.
        binding.logo.post {
            // The gradient spans exactly the text's width. For 120px of text it runs from x=0 to
            // x=120, and CLAMP holds the end colour beyond that.
            val width = binding.logo.paint.measureText(binding.logo.text.toString())
            binding.logo.paint.shader = LinearGradient(
                0f, 0f, width, 0f,
                getColor(R.color.tyo_gradient_start),
                getColor(R.color.tyo_gradient_end),
                Shader.TileMode.CLAMP,
            )
            // Setting a shader on the paint does not redraw the view by itself, so invalidate
            // forces it.
            binding.logo.invalidate()
        }
    }

    fun signInWithPassword() {
        val email = binding.emailInput.text.toString().trim()
        val pass  = binding.passwordInput.text.toString()
        // The email is trimmed but the password is not, so an email of only spaces is rejected
        // here while spaces in a password are kept.
        if (email.isEmpty() || pass.isEmpty()) {
            showError("Email and password are required")
            return
        }
        runAuth { repo.loginWithPassword(email, pass) }
    }

    fun signInWithGoogle() {
        // The buttons are disabled before the coroutine starts, so a second tap cannot launch a
        // parallel attempt.
        setBusy(true); clearError()
        lifecycleScope.launch {
            try {
                val idToken = repo.getGoogleIdToken(this@LoginActivity)
                // Hands the Google id token to MainActivity.
                startActivity(Intent(this@LoginActivity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra("google_idtoken", idToken))
                finish()
            } catch (_: GoogleSignInCancelled) {
                clearError()
            } catch (e: Exception) {
                // Logs the exception class and message under the AuthFlow tag; the user sees only
                // the mapped message.
                Log.e("AuthFlow", "auth error: ${e::class.java.name}: ${e.message}", e)
                showError(messageFor(e))
            } finally {
                // This also runs after a successful finish, so the busy state is reset on every
                // outcome.
                setBusy(false)
            }
        }
    }

    /** Runs a suspending AuthRepository call, persists the resulting
     *  Session on success, shows an error message on failure. */
    private fun runAuth(block: suspend () -> Session) {
        setBusy(true); clearError()
        lifecycleScope.launch {
            try {
                // The block suspends inside lifecycleScope, so it is cancelled if the activity is
                // destroyed while waiting.
                val session = block()
                // If saving throws, the catch below runs and MainActivity is not started.
                Prefs.saveSession(this@LoginActivity, session.apiKey, session.jwt)
                startActivity(Intent(this@LoginActivity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            } catch (_: GoogleSignInCancelled) {
                // User dismissed the picker; not an error.
                clearError()
            } catch (e: Exception) {
                Log.e("AuthFlow", "auth error: ${e::class.java.name}: ${e.message}", e)
                showError(messageFor(e))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * For example, a 401 gives the credentials message and a 500 the generic one. A
     * java.net.SocketTimeoutException is an IOException, so it gets the network message, not the
     * timeout one.
     */
    private fun messageFor(t: Throwable): String = when {
        // HttpException is matched on code(): 400/401 map to credentials and 403/404 to no key. Any other code
        // falls to the generic message.
        t is HttpException && (t.code() == 400 || t.code() == 401) ->
            getString(R.string.login_error_credentials)
        t is HttpException && (t.code() == 403 || t.code() == 404) ->
            getString(R.string.login_error_no_key)
        t is TimeoutCancellationException ->
            getString(R.string.login_error_timeout)
        t is IOException ->
            getString(R.string.login_error_network)
        else ->
            getString(R.string.login_error_generic)
    }

    /**
     * Called with true before each attempt and false in finally. It switches both buttons, the
     * spinner and the button label together.
     */
    private fun setBusy(busy: Boolean) {
        binding.signInButton.isEnabled = !busy
        binding.googleButton.isEnabled = !busy
        binding.signInProgress.isVisible = busy
        binding.signInButton.text =
            if (busy) getString(R.string.login_signing_in)
            else      getString(R.string.login_sign_in)
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.isVisible = true
    }

    /**
     * Only hides the view and keeps the old text. showError always sets new text before showing
     * it, so stale text never appears.
     */
    private fun clearError() {
        binding.errorText.isVisible = false
    }

    /**
     * Uses a builder with no options set, then attaches the parsed URL as the intent's data before
     * launching.
     */
    fun openInBrowser(url: String) {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        val intent = customTabsIntent.intent
        intent.data = Uri.parse(url)
        startActivity(intent, customTabsIntent.startAnimationBundle)
    }
}
