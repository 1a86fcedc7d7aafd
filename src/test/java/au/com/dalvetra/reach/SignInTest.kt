/*
 * Exercises sign-in end to end: the password form, the Google path, the two-step dialogs for
 * authenticator and emailed codes, device registration, sign-out and the links opened in Custom
 * Tabs. For the Google path, MainActivity exchanges the token in the background behind an overlay.
 * Host.start runs before each test, and GoogleAccountStandIn starts each test with no account
 * chosen. Most tests start MainActivity from an intent that carries EXTRA_GOOGLE_IDTOKEN, the same
 * hand-off LoginActivity makes, and follow what it starts next through Host.nextStarted. Dialog
 * buttons go through press, which idles the main looper so their listeners have run before the
 * next check.
 */
package au.com.dalvetra.reach

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import au.com.dalvetra.id.CustomTabGoogleAuthenticator
import au.com.dalvetra.id.FallbackGoogleAuthenticator
import au.com.dalvetra.id.NativeGoogleAuthenticator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.BrowserStandIn
import standin.GoogleAccountStandIn
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        Host.start()
        // No account is chosen unless a test picks one, so a choice cannot carry over from an
        // earlier test.
        GoogleAccountStandIn.account = null
    }

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.fill(email: String, password: String) {
        findViewById<TextView>(R.id.emailInput).text = email
        findViewById<TextView>(R.id.passwordInput).text = password
    }

    private fun LoginActivity.error() = findViewById<TextView>(R.id.errorText)

    private fun mainWithToken(email: String) = screenWithToken(email).get()

    /**
     * Builds MainActivity as if LoginActivity had handed over a Google ID token for this email.
     * The controller is returned so a test can drive the lifecycle.
     */
    private fun screenWithToken(email: String): ActivityController<MainActivity> {
        val token = GoogleAccountStandIn.idTokenFor(email)
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_GOOGLE_IDTOKEN, token)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Presses a dialog button; its listener runs from the main looper. */
    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        shadowLooperIdle()
    }

    private fun AlertDialog.enter(code: String) {
        // editTextIn must find an input inside the dialog; the !! fails the test if it does not.
        Host.editTextIn(window!!.decorView)!!.setText(code)
        press(AlertDialog.BUTTON_POSITIVE)
    }

    @Test
    fun passwordSignInSavesSessionRegistersDeviceAndOpensTabs() {
        val activity = login()
        activity.fill("ada@example.com", "correct horse")
        activity.findViewById<View>(R.id.signInButton).performClick()
        // The login screen finishes only once sign-in has succeeded.
        Host.waitFor("sign-in") { activity.isFinishing }
        assertEquals("RK-ADA-7Q2M-41XZ", Prefs.getApiKey(app))
        val next = Host.nextStarted(activity)
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val deviceId = Prefs.getDeviceId(app)
        // Registration runs after MainActivity starts. The server's device list must come to
        // contain this install's device id.
        Host.waitFor("device registration") { Host.stub("GET", "_stub/devices").contains(deviceId) }
        assertTrue(main.supportFragmentManager.findFragmentByTag("home")!!.isAdded)
    }

    @Test
    fun emptyFieldsWrongPasswordAndMissingKeyShowTheirMessages() {
        val activity = login()
        activity.findViewById<View>(R.id.signInButton).performClick()
        assertEquals("Email and password are required", activity.error().text.toString())
        // A validation failure leaves the sign-in button enabled.
        assertTrue(activity.findViewById<View>(R.id.signInButton).isEnabled)

        activity.fill("ada@example.com", "wrong")
        // The Done action on the password field signs in just as the button does.
        activity.findViewById<TextView>(R.id.passwordInput).onEditorAction(EditorInfo.IME_ACTION_DONE)
        Host.waitFor("credentials error") { activity.error().text == activity.getString(R.string.login_error_credentials) }

        activity.fill("dora@example.com", "no key yet")
        activity.findViewById<View>(R.id.signInButton).performClick()
        // This account has valid credentials but no API key yet. It gets its own message,
        // different from the wrong-password one, and nothing is saved.
        Host.waitFor("no-key error") { activity.error().text == activity.getString(R.string.login_error_no_key) }
        assertNull(Prefs.getApiKey(app))
    }

    @Test
    fun googleButtonGetsTokenAndMainFinishesSignInBehindOverlay() {
        GoogleAccountStandIn.plugIn(app, true)
        GoogleAccountStandIn.account = "ada@example.com"
        val activity = login()
        activity.findViewById<View>(R.id.googleButton).performClick()
        Host.waitFor("id token") { activity.isFinishing }
        val next = Host.nextStarted(activity)
        // LoginActivity only obtains the token; signing in with it is left to MainActivity.
        assertTrue(next.hasExtra(MainActivity.EXTRA_GOOGLE_IDTOKEN))

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Host.waitFor("background sign-in") { Prefs.getApiKey(app) != null }
        assertEquals("RK-ADA-7Q2M-41XZ", Prefs.getApiKey(app))
        assertEquals(View.GONE, main.findViewById<View>(R.id.authOverlay).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mainContent).visibility)
    }

    @Test
    fun recreatedShellKeepsTheSavedSessionAndItsTabs() {
        val screen = screenWithToken("ada@example.com")
        Host.waitFor("background sign-in") { Prefs.getApiKey(app) != null }
        // Gateways is chosen before the recreate and Home after it, to check that recreation
        // leaves exactly one HomeFragment.
        screen.get().switchToTab(R.id.nav_gateways); shadowLooperIdle()

        // Rotated later, when the launch intent's token is no longer accepted.
        screen.get().intent.putExtra(MainActivity.EXTRA_GOOGLE_IDTOKEN, "expired")
        // The recreated activity shows its content even though its launch intent now carries a
        // token that is no longer accepted.
        val main = screen.recreate().get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mainContent).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.authOverlay).visibility)
        main.switchToTab(R.id.nav_home); shadowLooperIdle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>()
        assertEquals(1, home.size)
        assertTrue(home.single().isVisible)
    }

    @Test
    fun closingTheScreenMidSignInNeitherReturnsToLoginNorOpensADialog() {
        val signingIn = screenWithToken("ada@example.com")
        signingIn.pause().stop().destroy(); shadowLooperIdle()
        // A sign-in that finished first may have asked for a permission; none may open the login screen.
        assertTrue(generateSequence { Host.nextStarted(signingIn.get()) }.none { it.component?.className == LoginActivity::class.java.name })

        val verifying = screenWithToken("ben@example.com")
        Host.waitFor("2FA dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val asked = dialog()
        asked.enter(Host.totp("JBSWY3DPEHPK3PXP"))
        // The code is sent and the screen destroyed before the result can arrive. No later dialog
        // may open, so the latest dialog must still be the one that was answered.
        verifying.pause().stop().destroy(); shadowLooperIdle()
        assertTrue(ShadowDialog.getLatestDialog() === asked)
    }

    @Test
    fun totpDialogRepromptsOnEmptyAndWrongCodesThenSignsIn() {
        val main = mainWithToken("ben@example.com")
        Host.waitFor("2FA dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialog().message().contains("authenticator"))

        dialog().enter("")
        assertTrue(dialog().message().contains("Enter the code first."))
        // 000000 is sent unless it happens to be the current valid code, in which case 111111 is
        // sent, so the code here is always wrong.
        dialog().enter("000000".takeIf { it != Host.totp("JBSWY3DPEHPK3PXP") } ?: "111111")
        Host.waitFor("wrong-code notice") { dialog().message().contains("didn't work") }

        dialog().enter(Host.totp("JBSWY3DPEHPK3PXP"))
        Host.waitFor("signed in") { Prefs.getApiKey(app) != null }
        // The correct code, sent after two failed tries, still completes sign-in and saves this
        // account's key.
        assertEquals("RK-BEN-55TT-0P1A", Prefs.getApiKey(app))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mainContent).visibility)
    }

    @Test
    fun emailCodeIsRequestedThrottledAndVerified() {
        mainWithToken("ben@example.com")
        Host.waitFor("2FA dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().press(AlertDialog.BUTTON_NEUTRAL)   // "Email me a code"
        Host.waitFor("email dialog") { dialog().message().contains("emailed") }
        // The code the server emailed, read through Host.
        val code = Host.emailCode("ben@example.com")

        dialog().press(AlertDialog.BUTTON_NEUTRAL)   // back to the authenticator
        dialog().press(AlertDialog.BUTTON_NEUTRAL)   // and to email again, too soon
        Host.waitFor("throttle notice") { dialog().message().contains("too often") }

        // The first emailed code is still accepted after the throttled request.
        dialog().enter(code)
        Host.waitFor("signed in") { Prefs.getApiKey(app) == "RK-BEN-55TT-0P1A" }
    }

    @Test
    fun expiredTicketAndCancelReturnToLogin() {
        val main = mainWithToken("cleo@example.com")
        Host.waitFor("email dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Tickets expire on the server before the code is sent, so even the right code ends in the
        // expiry toast and a return to login.
        Host.stub("POST", "_stub/expire-tickets")
        dialog().enter(Host.emailCode("cleo@example.com"))
        Host.waitFor("back to login") { main.isFinishing }
        assertEquals("The verification window expired — sign in again.", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, Host.nextStarted(main).component!!.className)

        val again = mainWithToken("ben@example.com")
        Host.waitFor("2FA dialog") { ShadowDialog.getLatestDialog()?.isShowing == true && !again.isFinishing }
        // Negative cancels the second step: MainActivity finishes at once and no key is saved.
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(again.isFinishing)
        assertNull(Prefs.getApiKey(app))
    }

    @Test
    fun deviceRegistrationRetriesWithNewUuidWhenAnotherAccountHoldsIt() {
        // The device id this install already holds, which the first account registers below.
        val taken = Prefs.getDeviceId(app)
        val ada = login().apply { fill("ada@example.com", "correct horse") }
        ada.findViewById<View>(R.id.signInButton).performClick()
        Host.waitFor("ada signed in") { ada.isFinishing }
        Robolectric.buildActivity(MainActivity::class.java, Host.nextStarted(ada)).setup()
        Host.waitFor("ada's device") { Host.stub("GET", "_stub/devices").contains("\"$taken\": {\"email\": \"ada@example.com\"") }

        Prefs.clear(app)
        Prefs.setDeviceId(app, taken)   // a restored backup carried ada's device id
        val cleo = login().apply { fill("cleo@example.com", "mail me") }
        cleo.findViewById<View>(R.id.signInButton).performClick()
        Host.waitFor("cleo signed in") { cleo.isFinishing }
        Robolectric.buildActivity(MainActivity::class.java, Host.nextStarted(cleo)).setup()
        // The server reports the id as held by another account, so the app must switch to a new id
        // and register again under it.
        Host.waitFor("new device id") { Prefs.getDeviceId(app) != taken }
        val fresh = Prefs.getDeviceId(app)
        Host.waitFor("registered again") { Host.stub("GET", "_stub/devices").contains("\"$fresh\": {\"email\": \"cleo@example.com\"") }
    }

    @Test
    fun signOutReturnsToLoginAndRestartAsksAgain() {
        Prefs.saveSession(app, "RK-ADA-7Q2M-41XZ", "expired-or-not")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(R.id.nav_account)
        shadowLooperIdle()
        main.findViewById<View>(R.id.signOutRow).performClick()
        // Signing out sends a service intent with the STOP action, finishes the shell and opens
        // the login screen.
        assertEquals("au.com.dalvetra.reach.STOP", org.robolectric.Shadows.shadowOf(app).nextStartedService.action)
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, Host.nextStarted(main).component!!.className)
        // The saved key may still be present right after the screen finishes, hence the wait.
        Host.waitFor("prefs cleared") { Prefs.getApiKey(app) == null }

        val restart = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no saved session, a fresh MainActivity goes straight to the login screen.
        assertEquals(LoginActivity::class.java.name, Host.nextStarted(restart).component!!.className)
    }

    @Test
    fun forgotPasswordAndCreateAccountOpenTheirPagesInCustomTabs() {
        val activity = login()
        activity.findViewById<View>(R.id.forgotLink).performClick()
        val forgot = Host.nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, forgot.action)
        assertEquals("https://accounts.example/forgot-password", forgot.dataString)
        // The Custom Tabs session extra marks this view intent as a Custom Tab rather than a plain
        // browser launch.
        assertTrue(forgot.hasExtra("android.support.customtabs.extra.SESSION"))
        activity.findViewById<View>(R.id.createLink).performClick()
        assertEquals("https://accounts.example/signup", Host.nextStarted(activity).dataString)
    }

    @Test
    fun browserSignInFallsBackToTheTabAndReturnsTheCallbackCode() {
        GoogleAccountStandIn.plugIn(app, false)   // no credential provider on this device
        val activity = login()
        val auth = FallbackGoogleAuthenticator(
            native = NativeGoogleAuthenticator("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com"),
            customTab = CustomTabGoogleAuthenticator(productName = "TYO Reach"),
        )
        // authenticate suspends until the browser callback arrives. It therefore runs on its own
        // thread, while this thread finds the tab intent and completes the flow.
        val pending = Executors.newSingleThreadExecutor().submit<String> { runBlocking { auth.authenticate(activity).code } }
        var tab: Intent? = null
        Host.waitFor("custom tab") { tab = Host.nextStarted(activity); tab != null }
        assertTrue(tab!!.dataString!!.contains("/api/auth/callback/google?state="))
        // Opening the tab's address completes the callback, and authenticate then returns a
        // non-blank code.
        assertEquals(200, BrowserStandIn.open(tab!!))
        val code = pending.get()
        assertTrue(code.isNotBlank())

        val forged = Executors.newSingleThreadExecutor().submit<String> { runBlocking { auth.authenticate(activity).code } }
        var second: Intent? = null
        Host.waitFor("second tab") { second = Host.nextStarted(activity); second != null }
        // The state parameter is replaced with forged. The callback is rejected with 400, and the
        // pending authenticate fails.
        assertEquals(400, BrowserStandIn.open(second!!.dataString!!.replace(Regex("state=[0-9a-f]+"), "state=forged")))
        val refused = runCatching { forged.get() }.exceptionOrNull()
        assertNotEquals(null, refused)
        // Future.get wraps the failure in an ExecutionException, so the IllegalStateException
        // shows up as its cause.
        assertTrue(refused!!.cause is IllegalStateException)
    }

    private fun shadowLooperIdle() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}
