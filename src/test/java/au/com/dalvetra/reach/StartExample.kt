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

/**
 * The start command's host part (README): starts the stub servers, launches the launcher
 * activity, lets its lifecycle run and prints what the screen shows. With -Dreach.email and
 * -Dreach.password it signs in from the login screen and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        println("stub servers at ${Host.start()}")
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.nextStarted(screen)?.let { screen = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
        show(screen)
        val email = System.getProperty("reach.email") ?: return
        screen.findViewById<EditText>(R.id.emailInput).setText(email)
        screen.findViewById<EditText>(R.id.passwordInput).setText(System.getProperty("reach.password").orEmpty())
        screen.findViewById<View>(R.id.signInButton).performClick()
        val login = screen
        Host.waitFor("sign-in result") { login.isFinishing || login.findViewById<View>(R.id.errorText).visibility == View.VISIBLE }
        val next = Host.nextStarted(login) ?: return show(login)
        screen = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Host.waitFor("account", 5_000) { VpnStateHolder.accountInfo.value != null }
        show(screen)
    }

    private fun show(activity: Activity) {
        println("── ${activity.javaClass.simpleName}")
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                val text = v.text?.toString().orEmpty().ifEmpty { v.hint?.let { "[$it]" }.orEmpty() }
                if (text.isNotBlank()) println("  ".repeat(depth) + text.replace("\n", " "))
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + (if (v.childCount > 1) 1 else 0))
        }
        walk(activity.window.decorView, 0)
    }
}
