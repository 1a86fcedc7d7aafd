package au.com.dalvetra.reach

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun host() = AndroidKeyStoreStandIn.install()

    @Test
    fun withoutSavedKeyMainOpensLoginWithItsViews() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        for (id in listOf(R.id.emailInput, R.id.passwordInput, R.id.signInButton, R.id.googleButton)) {
            assertNotNull(login.findViewById<View>(id))
        }
    }
}
