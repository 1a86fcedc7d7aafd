package au.com.dalvetra.reach

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreStandIn
import standin.StubServers
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The tests' host part: stand-ins, the stub servers, and waiting on the main looper. */
object Host {
    fun start(): String {
        AndroidKeyStoreStandIn.install()
        return StubServers.start()
    }

    /** Runs the main looper until [cond] holds; background calls land on it meanwhile. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

    /** RFC 6238 code for a base32 secret, as an authenticator app shows it. */
    fun totp(secret: String, at: Long = System.currentTimeMillis() / 1000): String {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        var bits = 0; var value = 0
        val key = ArrayList<Byte>()
        for (c in secret.uppercase()) {
            value = (value shl 5) or alphabet.indexOf(c); bits += 5
            if (bits >= 8) { key.add((value shr (bits - 8) and 0xff).toByte()); bits -= 8 }
        }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        val h = mac.doFinal(ByteBuffer.allocate(8).putLong(at / 30).array())
        val off = h[h.size - 1].toInt() and 0xf
        val bin = ByteBuffer.wrap(h, off, 4).int and 0x7fffffff
        return "%06d".format(bin % 1_000_000)
    }

    /** The code the mail stand-in wrote for [email]. */
    fun emailCode(email: String) = File(StubServers.outbox(), "$email.txt").readText().trim()

    fun stub(method: String, path: String): String {
        val conn = URL(StubServers.start() + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        return conn.inputStream.bufferedReader().readText()
    }

    /** A view and all views below it. */
    fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    fun editTextIn(root: View): EditText? = root.all().filterIsInstance<EditText>().firstOrNull()
}
