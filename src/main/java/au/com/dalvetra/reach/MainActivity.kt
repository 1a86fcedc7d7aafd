package au.com.dalvetra.reach

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import au.com.dalvetra.id.TwoFAChallenge
import au.com.dalvetra.id.TwoFAEmailThrottled
import au.com.dalvetra.id.TwoFAExpired
import au.com.dalvetra.id.TwoFAWrongCode
import au.com.dalvetra.reach.databinding.ActivityMainBinding
import au.com.dalvetra.reach.sessions.DevicesFragment
import au.com.dalvetra.reach.sessions.Sessions
import au.com.dalvetra.reach.sessions.SessionsAuthProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.time.LocalTime

/** Post-auth shell hosting the bottom-nav tabs. */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    // Tabs are kept alive via show/hide so their state persists across switches. After a
    // recreation the fragments the manager restored under their tags are used again.
    private val homeFragment by lazy { supportFragmentManager.findFragmentByTag("home") ?: HomeFragment() }
    private val gatewaysFragment by lazy { supportFragmentManager.findFragmentByTag("gateways") ?: GatewaysFragment() }
    private val devicesFragment by lazy { supportFragmentManager.findFragmentByTag("devices") ?: DevicesFragment() }
    private val activityFragment by lazy { supportFragmentManager.findFragmentByTag("activity") ?: ActivityFragment() }
    private val accountFragment by lazy { supportFragmentManager.findFragmentByTag("account") ?: AccountFragment() }

    /** Swaps to a top-level tab by nav-menu item id. */
    fun switchToTab(navItemId: Int) {
        // Setting selectedItemId runs the listener set in setupNav, so a programmatic switch goes
        // through showFragment just like a tap.
        binding.bottomNav.selectedItemId = navItemId
    }

    internal val repo: AuthRepository by lazy { AuthRepository() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Wire the Sessions SDK to the saved credentials.
        Sessions.INSTANCE.setAuth(object : SessionsAuthProvider {
            // Values are read from Prefs on every call, so a session saved later in onSignedIn is
            // picked up.
            override fun jwt(): String? = Prefs.getJwt(applicationContext)
            override fun apiKey(): String? = Prefs.getApiKey(applicationContext)
            override fun deviceId(): String? = Prefs.getDeviceId(applicationContext)
            override fun gatewayBaseUrl(): String? =
                Prefs.getPolicyGateway(applicationContext)
                    ?: Prefs.getGatewayUrl(applicationContext)
                    ?: BuildConfig.SERVER_OVERRIDE ?: "https://app.vpn-edge.example"   // fallback if prefs not yet hydrated
            override fun accountEmail(): String? =
                VpnStateHolder.accountInfo.value?.email
        })

        // Log our attach attempts locally.
        Sessions.INSTANCE.setOnAttachActivity { connType, deviceName ->
            VpnStateHolder.appendLog(
                LogEntry(
                    time = LocalTime.now().toString().take(8),
                    verb = "ATTACH",
                    host = deviceName,
                    mode = if (connType == "ztna_session_ro") "read-only" else "control",
                    gateway = Prefs.getGatewayRegion(applicationContext).ifEmpty { "—" },
                ),
            )
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets -> applyWindowInsets(v, insets) }

        // Google sign-in completes here in the background; otherwise a saved api key is required.
        // A recreated activity uses the session its sign-in saved rather than the token again.
        val idToken = intent.getStringExtra(EXTRA_GOOGLE_IDTOKEN)
            ?.takeIf { savedInstanceState == null || Prefs.getApiKey(this) == null }
        when {
            idToken != null -> finishGoogleLoginInBackground(idToken, savedInstanceState)
            // goToLogin finishes this activity, so setupNav never runs without an api key.
            Prefs.getApiKey(this) == null -> goToLogin()
            else -> {
                // Only register on a fresh launch, not on recreation.
                if (savedInstanceState == null) registerDeviceInBackground()
                setupNav(savedInstanceState)
            }
        }
    }

    fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        binding.fragmentContainer.updatePadding(top = bars.top)
        binding.bottomNav.updatePadding(bottom = bars.bottom)
        // The insets are returned unconsumed so child views still receive them.
        return insets
    }

    /**
     * Google sign-in only: finishes the login behind the auth overlay, then
     * shows the shell or prompts for 2FA. Any failure but a cancellation sends
     * the user back to login.
     */
    private fun finishGoogleLoginInBackground(idToken: String, savedInstanceState: Bundle?) {
        // The shell stays hidden behind the overlay until sign-in completes. onSignedIn reverses
        // these settings.
        binding.mainContent.visibility = View.INVISIBLE
        binding.authOverlay.visibility = View.VISIBLE
        binding.authSnake.show()
        lifecycleScope.launch {
            try {
                when (val done = repo.completeGoogleLogin(this@MainActivity, idToken)) {
                    is AuthRepository.GoogleLogin.Done ->
                        onSignedIn(done.session, savedInstanceState)
                    is AuthRepository.GoogleLogin.NeedsTwoFA ->
                        startTwoFA(done.challenge, savedInstanceState)
                }
            } catch (e: Exception) {
                // A cancelled sign-in (the activity was destroyed) is no failure to act on.
                if (e is CancellationException) throw e
                if (e is HttpException) {
                    val url = e.response()?.raw()?.request?.url?.toString()
                    // The error body is read inside its own try so a read failure can't replace
                    // the original error. It is capped at 500 characters to keep the log line
                    // short.
                    val body = try { e.response()?.errorBody()?.string()?.take(500) } catch (_: Throwable) { null }
                    Log.e("TyoReach", "background auth failed: HTTP ${e.code()} at $url: $body")
                } else {
                    Log.e("TyoReach", "background auth failed: ${e.message}", e)
                }
                // Any other failure, whether HTTP or not, sends the user back to login.
                goToLogin()
            }
        }
    }

    /** Completed-login handoff: save the session, register the device, show the shell. */
    internal fun onSignedIn(session: Session, savedInstanceState: Bundle?) {
        // The session is saved before registering because registerDeviceInBackground reads the JWT
        // back from Prefs; swapping these lines would register with an older JWT or skip
        // registration entirely.
        Prefs.saveSession(this, session.apiKey, session.jwt)
        registerDeviceInBackground()
        binding.authOverlay.visibility = View.GONE
        binding.mainContent.visibility = View.VISIBLE
        setupNav(savedInstanceState)
    }

    /** Fire-and-forget device registration, if a JWT is saved. */
    private fun registerDeviceInBackground() {
        // Without a saved JWT, registration is silently skipped.
        val jwt = Prefs.getJwt(this) ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            DeviceRegistration.register(applicationContext, jwt)
        }
    }

    /**
     * Shows Home when it isn't added yet (on restore the restored fragments are kept)
     * and routes bottom-nav selections to the tabs.
     */
    private fun setupNav(savedInstanceState: Bundle?) {
        if (!homeFragment.isAdded) showFragment(homeFragment, "home")

        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> showFragment(homeFragment, "home")
                R.id.nav_gateways -> showFragment(gatewaysFragment, "gateways")
                R.id.nav_devices -> showFragment(devicesFragment, "devices")
                R.id.nav_activity -> showFragment(activityFragment, "activity")
                R.id.nav_account -> showFragment(accountFragment, "account")
            }
            // Returning true marks the tapped item as selected, even for ids not listed above.
            true
        }
    }

    /** Hides every fragment, then shows (or first adds) the requested one. */
    private fun showFragment(fragment: Fragment, tag: String) {
        val tx = supportFragmentManager.beginTransaction()
        // This hides every fragment the manager holds, including restored ones, so only the
        // requested tab stays visible.
        for (f in supportFragmentManager.fragments) {
            tx.hide(f)
        }
        // A fragment that is already added is only shown again, so its state survives. The tag is
        // set only on the first add.
        if (fragment.isAdded) tx.show(fragment) else tx.add(R.id.fragmentContainer, fragment, tag)
        tx.commit()
    }

    internal fun twoFAExpired() {
        Toast.makeText(this, "The verification window expired — sign in again.", Toast.LENGTH_LONG).show()
        goToLogin()
    }

    fun goToLogin() {
        startActivity(
            Intent(this, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
        )
        finish()
    }

    // ── 2FA unlock (TOTP + email OTP) ───────────────────────

    /** Drive whatever 2FA method the challenge offers first: TOTP straight to the
     *  code dialog, email OTP after requesting one. */
    private fun startTwoFA(challenge: TwoFAChallenge, savedInstanceState: Bundle?) {
        when {
            // When both factors are offered, TOTP is tried first and email remains reachable
            // through the neutral button.
            challenge.totp -> showTwoFADialog(challenge, savedInstanceState, viaEmail = false, notice = null)
            challenge.emailOtp -> switchToEmailOtp(challenge, savedInstanceState)
            else -> {
                Log.e("TyoReach", "2fa required but no supported method offered")
                Toast.makeText(
                    this,
                    "This account needs a second factor this app can't provide yet.",
                    Toast.LENGTH_LONG,
                ).show()
                goToLogin()
            }
        }
    }

    /** Request + dialog-prompt email OTP. Used both as the forced route when TOTP
     *  isn't offered and as the "Email me a code" path off the TOTP prompt. */
    fun switchToEmailOtp(challenge: TwoFAChallenge, savedInstanceState: Bundle?) {
        lifecycleScope.launch {
            // notice stays null only when the email request succeeds. A throttled or failed
            // request still opens the dialog with a notice, because a code sent earlier may still
            // be valid.
            val notice = try {
                challenge.requestEmailOtp()
                null
            } catch (_: TwoFAEmailThrottled) {
                "Code requested too often — if you already have one, enter it below."
            } catch (_: TwoFAExpired) {
                // The 2FA window lapsed — unrecoverable from here; fresh sign-in.
                twoFAExpired()
                // An expired window skips the dialog, because twoFAExpired has already left for
                // login.
                return@launch
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("TyoReach", "2fa email-request failed: ${e.message}")
                "Couldn't send the email code — try again or use your authenticator."
            }
            showTwoFADialog(challenge, savedInstanceState, viaEmail = true, notice = notice)
        }
    }

    /** One numeric-code dialog. [viaEmail] selects which factor is being entered;
     *  the neutral button offers the *other* factor when it's also available. */
    fun showTwoFADialog(
        challenge: TwoFAChallenge,
        savedInstanceState: Bundle?,
        viaEmail: Boolean,
        notice: String?,
    ) {
        val codeInput = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = "6-digit code"
        }
        // This converts 16dp to pixels, for example 32px at density 2.0.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val field = FrameLayout(this).apply {
            setPadding(pad, 0, pad, 0)
            addView(codeInput)
        }
        val body = buildString {
            append(
                if (viaEmail) "Enter the code we emailed to you."
                else "Enter the 6-digit code from your authenticator app.",
            )
            if (notice != null) { append("\n\n"); append(notice) }
        }
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle("Two-step verification")
            .setMessage(body)
            .setView(field)
            .setCancelable(false)
            .setPositiveButton("Verify") { _, _ ->
                verifyTwoFA(challenge, savedInstanceState, viaEmail, codeInput.text.toString().trim())
            }
            .setNegativeButton("Cancel") { _, _ -> goToLogin() }
        when {
            // The neutral button offers the other factor only when the challenge has it. TOTP
            // takes priority in the first when-branch that matches.
            !viaEmail && challenge.emailOtp ->
                dialog.setNeutralButton("Email me a code") { _, _ ->
                    switchToEmailOtp(challenge, savedInstanceState)
                }
            viaEmail && challenge.totp ->
                dialog.setNeutralButton("Use authenticator") { _, _ ->
                    showTwoFADialog(challenge, savedInstanceState, viaEmail = false, notice = null)
                }
        }
        dialog.show()
        codeInput.requestFocus()
    }

    /** Verify the entered code, complete the login, then reveal the shell. A
     *  wrong code re-prompts; an expired window is terminal (fresh sign-in). */
    private fun verifyTwoFA(challenge: TwoFAChallenge, savedInstanceState: Bundle?, viaEmail: Boolean, code: String) {
        // An empty code re-prompts without a network call.
        if (code.isEmpty()) {
            showTwoFADialog(challenge, savedInstanceState, viaEmail, notice = "Enter the code first.")
            return
        }
        lifecycleScope.launch {
            try {
                val result = if (viaEmail) challenge.completeEmailOtp(code) else challenge.completeTotp(code)
                val session = repo.finishTwoFALogin(this@MainActivity, result)
                onSignedIn(session, savedInstanceState)
            } catch (_: TwoFAWrongCode) {
                showTwoFADialog(challenge, savedInstanceState, viaEmail, notice = "That code didn't work — try again.")
            } catch (_: TwoFAExpired) {
                twoFAExpired()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("TyoReach", "2fa completion failed: ${e.message}", e)
                showTwoFADialog(challenge, savedInstanceState, viaEmail, notice = "Something went wrong — try again.")
            }
        }
    }

    companion object {
        /** Intent extra carrying the Google id token whose sign-in finishes here. */
        const val EXTRA_GOOGLE_IDTOKEN = "google_idtoken"
    }
}
