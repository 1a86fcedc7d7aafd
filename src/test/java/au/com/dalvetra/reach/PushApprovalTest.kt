/*
 * Checks sign-in approval by push, end to end, against the servers Host.start brings up. enrolCorp
 * signs in with a corporate Google token through MainActivity, which registers the device's FCM
 * token and public key with the server. signInElsewhere then asks the server to start an approval,
 * which queues a push. approvalScreen delivers that push through FcmStandIn and opens
 * ApprovalActivity from the full-screen intent of the posted notification. answer presses a button
 * and waits for the on-screen message to change, and the server's recorded status confirms each
 * outcome. The last two tests call TyoPushService and DeviceKey directly.
 */
package au.com.dalvetra.reach

import android.app.NotificationManager
import android.content.Intent
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import au.com.dalvetra.id.push.ApprovalActivity
import au.com.dalvetra.id.push.DeviceKey
import au.com.dalvetra.id.push.PushPrefs
import au.com.dalvetra.id.push.TyoPushService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import au.com.dalvetra.reach.Host.all
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.FcmStandIn
import standin.GoogleAccountStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

@RunWith(RobolectricTestRunner::class)
class PushApprovalTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up again on each use, so it always reads the current application's notification
     * manager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun host() { Host.start() }

    /** A corporate Google sign-in, which enrols this device for push approval. */
    private fun enrolCorp(): Long {
        // A corporate Google sign-in, which enrols this device for push approval.
        val token = GoogleAccountStandIn.idTokenFor("corp@example.com")
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_GOOGLE_IDTOKEN, token)).setup()
        Host.waitFor("signed in") { Prefs.getApiKey(app) != null }
        // The device id from enrolment, used as the key in the server's push-devices table.
        return PushPrefs.INSTANCE.deviceId(app)
    }

    /**
     * Asks the server to start a sign-in from elsewhere for the corp account, which queues a push
     * of the given type; the JSON reply carries the nonce and display_code.
     */
    private fun signInElsewhere(type: String = "login_approval", codeRequired: Boolean = true): JSONObject {
        val conn = URL(Host.start() + "_stub/sign-in-elsewhere").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"; conn.doOutput = true
        conn.outputStream.use { it.write("""{"email":"corp@example.com","type":"$type","code_required":$codeRequired}""".toByteArray()) }
        return JSONObject(conn.inputStream.bufferedReader().readText())
    }

    /**
     * Status of one approval, looked up by its nonce in the server's approvals table.
     */
    private fun status(nonce: String) = JSONObject(Host.stub("GET", "_stub/approvals")).getJSONObject(nonce).getString("status")

    /** Delivers the pending push and opens the screen its notification's full-screen intent names. */
    private fun approvalScreen(nonce: String): ApprovalActivity {
        // Exactly one push must be waiting; handling it posts a notification whose id is the
        // nonce's hashCode.
        assertEquals(1, FcmStandIn.deliverPending(app))
        val shown = notifications.getNotification(nonce.hashCode())
        // savedIntent is the Intent held inside the full-screen PendingIntent, so the screen is
        // opened exactly as that notification would open it.
        val intent = shadowOf(shown.fullScreenIntent).savedIntent
        return Robolectric.buildActivity(ApprovalActivity::class.java, intent).setup().get()
    }

    private fun ApprovalActivity.message() =
        window.decorView.all().filterIsInstance<TextView>().first { it !is Button && it !is EditText }.text.toString()

    /** Presses Approve or Deny and returns the outcome the screen then shows. */
    private fun ApprovalActivity.answer(button: String, code: String? = null): String {
        // The code, if given, goes into the first EditText on the screen.
        code?.let { Host.editTextIn(window.decorView)!!.setText(it) }
        val before = message()
        window.decorView.all().filterIsInstance<Button>().first { it.text == button }.performClick()
        // The outcome is detected by the message changing, so a press that leaves the message
        // unchanged ends in a timeout.
        Host.waitFor("outcome") { message() != before }
        return message()
    }

    @Test
    fun corporateSignInEnrolsThisDevicesKeyAndToken() {
        val id = enrolCorp()
        val device = JSONObject(Host.stub("GET", "_stub/push-devices")).getJSONObject(id.toString())
        assertEquals(FcmStandIn.TOKEN, device.getString("fcm_token"))
        assertEquals(DeviceKey.publicKeyB64(), device.getString("public_key"))
    }

    @Test
    fun pushShowsApprovalAndTheRightCodeApproves() {
        enrolCorp()
        val pending = signInElsewhere()
        val nonce = pending.getString("nonce")
        val screen = approvalScreen(nonce)
        val approve = screen.window.decorView.all().filterIsInstance<Button>().first { it.text == "Approve" }
        // The Approve button is tinted with TYO_REACH_BRAND_COLOR.
        assertEquals(AuthRepositoryKt.TYO_REACH_BRAND_COLOR, approve.backgroundTintList!!.defaultColor)
        assertEquals("Sign-in approved.", screen.answer("Approve", pending.getString("display_code")))
        assertEquals("approved", status(nonce))
    }

    @Test
    fun denyIsRecordedAndAWrongCodeIsRefused() {
        enrolCorp()
        val first = signInElsewhere()
        val screen = approvalScreen(first.getString("nonce"))
        // Picks a code that cannot match the real one: "00" unless the real code is "00", then
        // "01".
        val wrong = if (first.getString("display_code") == "00") "01" else "00"
        assertTrue(screen.answer("Approve", wrong).startsWith("That didn't go through"))
        // A refused code leaves the approval pending, so the same screen can still deny it.
        assertEquals("pending", status(first.getString("nonce")))
        assertEquals("Sign-in denied.", screen.answer("Deny"))
        assertEquals("denied", status(first.getString("nonce")))
    }

    @Test
    fun pushesOtherThanLoginApprovalAreIgnored() {
        enrolCorp()
        signInElsewhere(type = "news")
        assertEquals(1, FcmStandIn.deliverPending(app))
        // The push is delivered but posts no notification, because its type is not login_approval.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun messageChecksNonceAndCodeFlag() {
        val service = Robolectric.buildService(TyoPushService::class.java).create().get()
        fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage.Builder("x@fcm").setData(mapOf(*data)).build())
        // Without a nonce nothing is posted.
        push("type" to "login_approval")
        assertTrue(notifications.allNotifications.isEmpty())
        push("type" to "login_approval", "nonce" to "n1", "code_required" to "true")
        val extras = shadowOf(notifications.getNotification("n1".hashCode()).fullScreenIntent).savedIntent
        assertTrue(extras.getBooleanExtra("code_required", false))
        // The product extra is an empty string when the push carries none.
        assertEquals("", extras.getStringExtra("product"))
        push("type" to "login_approval", "nonce" to "n2", "code_required" to "yes")
        // A code_required value of "yes" does not count as true.
        assertFalse(shadowOf(notifications.getNotification("n2".hashCode()).fullScreenIntent).savedIntent.getBooleanExtra("code_required", true))
        assertNull(notifications.getNotification("n3".hashCode()))
    }

    @Test
    fun deviceKeySignsNonceDotDecisionAsBase64Der() {
        val public = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(DeviceKey.publicKeyB64(), Base64.DEFAULT)))
        // The key was decoded from base64 X.509 form on the line above; the signature is made over
        // nonce and decision.
        val signature = DeviceKey.sign("abc", "approve")
        assertFalse(signature.contains("\n"))
        val der = Base64.decode(signature, Base64.DEFAULT)
        // A DER-encoded ECDSA signature starts with 0x30, the SEQUENCE tag, and the newline check
        // above shows it is one line of base64.
        assertEquals(0x30, der[0].toInt())
        val verifier = Signature.getInstance("SHA256withECDSA").apply { initVerify(public) }
        // The signed payload is the nonce, a dot, then the decision.
        verifier.update("abc.approve".toByteArray())
        assertTrue(verifier.verify(der))
        // verify resets the verifier, so this checks that the same signature fails for a different
        // decision.
        verifier.update("abc.deny".toByteArray())
        assertFalse(verifier.verify(der))
    }
}
