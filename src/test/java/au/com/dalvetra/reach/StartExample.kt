/*
 * Walks the app through one sign-in as a single Robolectric test and prints each screen as
 * indented text instead of asserting on it. The steps run in order: the launcher screen and
 * whatever it starts, then the Google button or the password form depending on system properties,
 * a wait for the outcome, and MainActivity started from the hand-off intent. After that comes an
 * optional two-step dialog and then the final screen. A missing property ends the run early with a
 * plain return.
 */
package au.com.dalvetra.reach

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import standin.GoogleAccountStandIn

/**
 * The start command's host part (README): starts the stub servers, launches the launcher
 * activity, lets its lifecycle run and prints what the screen shows. With -Dreach.email and
 * -Dreach.password it signs in from the login screen; with -Dreach.google it picks that account
 * in the Google account stand-in and taps the Google button (a two-step code, if asked for, comes
 * from -Dreach.code); then it prints the screen that follows.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        println("stub servers at ${Host.start()}")
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // If the launcher starts another activity, that one becomes the screen driven below; the
        // cast to the activity class is unchecked.
        Host.nextStarted(screen)?.let { screen = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
        show(screen)
        val google = System.getProperty("reach.google")
        if (google != null) {
            GoogleAccountStandIn.plugIn(screen, true)
            GoogleAccountStandIn.account = google
            screen.findViewById<View>(R.id.googleButton).performClick()
        } else {
            // Without -Dreach.email the run stops here, once the first screen has been printed.
            screen.findViewById<EditText>(R.id.emailInput).setText(System.getProperty("reach.email") ?: return)
            screen.findViewById<EditText>(R.id.passwordInput).setText(System.getProperty("reach.password").orEmpty())
            screen.findViewById<View>(R.id.signInButton).performClick()
        }
        // A val pins the login screen for the wait and the lookups below, because screen is
        // reassigned afterwards.
        val login = screen
        Host.waitFor("sign-in result") { login.isFinishing || login.findViewById<View>(R.id.errorText).visibility == View.VISIBLE }
        // No started activity means sign-in failed, so the login screen is printed with its error
        // and the run ends.
        val next = Host.nextStarted(login) ?: return show(login)
        screen = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Host.waitFor("account or a two-step prompt") { VpnStateHolder.accountInfo.value != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { dialog ->
            println("── dialog: " + dialog.findViewById<TextView>(android.R.id.message)!!.text.toString().replace("\n", " "))
            // Without -Dreach.code the run ends with the dialog's message as its last output.
            Host.editTextIn(dialog.window!!.decorView)!!.setText(System.getProperty("reach.code") ?: return)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Waits until the account arrives or a different dialog, such as a reprompt, replaces
            // this one.
            Host.waitFor("account or a new prompt") { VpnStateHolder.accountInfo.value != null || ShadowDialog.getLatestDialog() !== dialog }
            (ShadowDialog.getLatestDialog() as AlertDialog).takeIf { it !== dialog && it.isShowing }?.let {
                println("── dialog: " + it.findViewById<TextView>(android.R.id.message)!!.text.toString().replace("\n", " "))
            }
        }
        show(screen)
    }

    private fun show(activity: Activity) {
        println("── ${activity.javaClass.simpleName}")
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                // A field with empty text prints its hint in brackets instead.
                val text = v.text?.toString().orEmpty().ifEmpty { v.hint?.let { "[$it]" }.orEmpty() }
                if (text.isNotBlank()) println("  ".repeat(depth) + text.replace("\n", " "))
            }
            // Depth grows only under groups with more than one child, so single-child wrappers add
            // no indent. A hidden view and everything under it are skipped.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + (if (v.childCount > 1) 1 else 0))
        }
        walk(activity.window.decorView, 0)
    }
}
