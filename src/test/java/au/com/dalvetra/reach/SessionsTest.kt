/*
 * Drives the Devices tab and the terminal screen end to end under Robolectric, against the servers
 * that Host.start brings up, and reads results from the text on screen. signIn runs before each
 * test: it signs in with a password, saves the session, turns the lock off and zeroes the static
 * lastAuthAt field. Every test therefore begins with no unlock on record, and a test that wants
 * the lock sets a timeout itself. TerminalActivity instances added to opened are closed after each
 * test. Helpers find rows, buttons and inputs by their visible labels, so the tests depend on the
 * wording the screens show.
 */
package au.com.dalvetra.reach

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import au.com.dalvetra.reach.sessions.DevicesFragment
import au.com.dalvetra.reach.sessions.SessionsLock
import au.com.dalvetra.reach.sessions.TerminalActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import au.com.dalvetra.reach.Host.all
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<TerminalActivity>()

    @Before
    fun signIn() {
        Host.start()
        val session = runBlocking { AuthRepository().loginWithPassword("ada@example.com", "correct horse") }
        Prefs.saveSession(app, session.apiKey, session.jwt)
        // OFF comes first, so a test that never sets a timeout sees no lock at all.
        SessionsLock.INSTANCE.setTimeoutMinutes(app, SessionsLock.OFF)
        // No unlock yet in this process, as at a cold start.
        SessionsLock::class.java.getDeclaredField("lastAuthAt").apply { isAccessible = true }.setLong(null, 0L)
    }

    @After
    fun closeTerminals() = opened.forEach { it.onCloseClick() }

    /**
     * Runs the tasks already queued on the main looper, such as click handlers and dialog
     * callbacks, without moving the clock forward.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun devices(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(R.id.nav_devices); idle()
        val view = (main.supportFragmentManager.findFragmentByTag("devices") as DevicesFragment).requireView()
        return main to view
    }

    /**
     * Lists the texts of visible TextViews in the order all() returns them; Buttons and EditTexts
     * are included because both extend TextView.
     */
    private fun View.texts() = all().filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    /** Each row of the devices list, bound as the list binds it. */
    private fun rows(view: View): List<View> {
        val list = view.all().filterIsInstance<RecyclerView>().single()
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each adapter position gets a fresh holder, so rows the RecyclerView has not laid out are
        // read too. These holders are never attached to the list.
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        }
    }

    private fun terminal(agent: String, session: String, canControl: Boolean = true): TerminalActivity {
        val caller = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // agent is passed in both agent positions of launch. The intent that launch started is
        // then read back and used to build TerminalActivity, as the system would.
        TerminalActivity.launch(caller, agent, session, agent, canControl)
        val intent = shadowOf(caller).nextStartedActivity
        return Robolectric.buildActivity(TerminalActivity::class.java, intent).setup().get().also { opened += it }
    }

    private fun TerminalActivity.screen() = window.decorView.texts().joinToString("\n")

    /**
     * first throws when no button shows this label, so the test fails at the step that expected
     * it.
     */
    private fun TerminalActivity.press(label: String) = window.decorView.all().filterIsInstance<Button>().first { it.text == label }.performClick()

    private fun TerminalActivity.type(text: String) {
        window.decorView.all().filterIsInstance<EditText>().single().setText(text)
        press("Send")
    }

    /**
     * Taking control asks for a biometric unlock first, because signIn left no unlock on record,
     * and then shows a confirming dialog. Both are answered in that order.
     */
    private fun TerminalActivity.takeControl() {
        press("Take control"); idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        Host.waitFor("control") { screen().contains("In control") }
    }

    @Test
    fun devicesTabListsHostsOnlineFirstAndRefreshesEvery20Seconds() {
        val (_, view) = devices()
        // rows throws until the list exists and has an adapter, so an exception counts as not
        // ready yet.
        Host.waitFor("host list") { runCatching { rows(view).isNotEmpty() }.getOrDefault(false) }
        val shown = rows(view).map { it.texts().first() }
        // The first text of each row is a host label or a session name. build-box shows the No
        // terminal sessions row, and attic-pi is left out of the list entirely.
        assertEquals(listOf("build-box", "No terminal sessions", "studio"), shown.take(3))
        assertEquals(listOf("team-server", "ops", "old-laptop"), shown.takeLast(3))
        assertTrue("main" in shown && "attic-pi" !in shown)

        // Starts a logs session on ag-build on the server side. The main looper is then run 20
        // seconds ahead, so the periodic refresh fires without any user action.
        Host.stub("POST", "_stub/start-session?agent=ag-build&name=logs")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        Host.waitFor("refresh") { rows(view).map { it.texts().first() }.take(2) == listOf("build-box", "logs") }
    }

    @Test
    fun unreachableGatewayShowsErrorAndHomeSummarisesHosts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.waitFor("summary") { main.findViewById<TextView>(R.id.devicesValue).text.endsWith("sessions running") }
        assertTrue(main.findViewById<TextView>(R.id.devicesValue).text.startsWith("4 hosts · "))
        // Both loads of this screen, the device summary and the account data, are awaited before
        // the gateway address changes.
        Host.waitFor("account") { Prefs.getRuleLimit(app) != null }

        // Nothing is expected to listen on port 1 of the loopback address, so loading the devices
        // fails to connect.
        Prefs.setGatewayUrl(app, "http://127.0.0.1:1")
        main.switchToTab(R.id.nav_devices); idle()
        val view = (main.supportFragmentManager.findFragmentByTag("devices") as DevicesFragment).requireView()
        Host.waitFor("error text") { view.texts().contains("Couldn't reach the gateway.") }
        assertTrue(view.texts().contains("Retry"))
    }

    @Test
    fun readOnlySessionShowsReplayAndLiveOutputAndSendsNothing() {
        val viewer = terminal("ag-studio", "main", canControl = false)
        Host.waitFor("replay") { viewer.screen().contains("Read-only") && viewer.screen().contains("$ ") }
        // Typed while read-only. The final assertion checks that these words never reached the
        // shell.
        viewer.type("echo not-from-viewer")
        val writer = terminal("ag-studio", "main")
        writer.takeControl()
        // The shell evaluates $((6*7)) to 42. So live-42 on the viewer's screen can only come from
        // the command's output and not from echoed input.
        writer.type("echo live-\$((6*7))")
        Host.waitFor("live output") { viewer.screen().contains("live-42") }
        assertFalse(viewer.screen().contains("not-from-viewer"))
    }

    @Test
    fun takenControlRunsCommandsAndTheKeyBarSendsItsKeys() {
        val term = terminal("ag-studio", "main")
        Host.waitFor("attached") { term.screen().contains("Read-only") }
        term.takeControl()
        // od -c prints each byte it reads, which makes the key bar's bytes visible: Esc as 033,
        // Tab as \t, ← as 033 [ D and ↑ as 033 [ A.
        term.type("od -c")
        for (key in listOf("Esc", "Tab", "←", "↑")) term.press(key)
        repeat(2) { term.press("Ctrl"); term.type("d") }   // Ctrl-D ends the line, then the input
        // Runs of spaces are collapsed because od pads its columns.
        Host.waitFor("od output") { term.screen().replace(Regex(" +"), " ").contains("033 \\t 033 [ D 033 [ A") }
    }

    @Test
    fun lockedTerminalShowsNothingUntilUnlockedThenSizesTheShell() {
        SessionsLock.INSTANCE.setTimeoutMinutes(app, 5)
        val term = terminal("ag-studio", "sized")
        // While the terminal is locked no attach is tried, so not even the connecting text
        // appears.
        assertTrue(term.screen().contains("Terminal is locked.") && !term.screen().contains("Connecting"))
        term.press("Unlock"); idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully(); idle()
        Host.waitFor("attached") { term.screen().contains("Read-only") }
        term.press("Take control"); idle()   // unlocked just now: no second prompt
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        Host.waitFor("control") { term.screen().contains("In control") }
        term.type("stty size")
        val area = term.window.decorView.all().filterIsInstance<ScrollView>().single()
        val output = area.getChildAt(0) as TextView
        // stty size prints rows and then columns, both derived from the output area. For example,
        // an area 480 pixels high with 20-pixel lines and 600 pixels wide with a 12-pixel M gives
        // "24 50".
        val fits = "${area.height / output.lineHeight} ${(area.width / output.paint.measureText("M")).toInt()}"
        Host.waitFor("stty size $fits") { term.screen().lines().any { it.trim() == fits } }
    }

    @Test
    fun newSessionNameRuleThenAttachesANewShell() {
        val (main, view) = devices()
        Host.waitFor("host list") { runCatching { rows(view).isNotEmpty() }.getOrDefault(false) }
        // Opens the new-session dialog from the + control on the studio row.
        rows(view).first { it.texts().first() == "studio" }.all().filterIsInstance<TextView>().first { it.text == "+" }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.window!!.decorView.all().filterIsInstance<EditText>().single()
        for (bad in listOf("", "-dash-first", "has space")) {
            input.setText(bad)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Each rejected name keeps the dialog open and sets an error on the input instead of
            // launching a terminal.
            assertTrue(dialog.isShowing && input.error != null)
        }
        input.setText("work")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("work", intent.getStringExtra("session"))
        val term = Robolectric.buildActivity(TerminalActivity::class.java, intent).setup().get().also { opened += it }
        // The new name starts a fresh shell, whose prompt appears once the terminal attaches.
        Host.waitFor("new shell") { term.screen().contains("$ ") }
    }

    @Test
    fun lockTimeoutChoicesLockedListAndBiometricUnlock() {
        SessionsLock.INSTANCE.setTimeoutMinutes(app, 5)
        val (_, view) = devices()
        // With a 5-minute timeout and no unlock on record, the device list stays hidden behind the
        // lock.
        Host.waitFor("locked") { view.texts().contains("Devices are locked.") }
        view.all().filterIsInstance<Button>().first { it.text == "Unlock" }.performClick(); idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully(); idle()
        Host.waitFor("unlocked list") { runCatching { rows(view).isNotEmpty() }.getOrDefault(false) }

        // The lock row is found by its padlock prefix, and tapping it offers six timeout choices.
        view.all().filterIsInstance<TextView>().first { it.text.startsWith("🔒") }.performClick()
        val choices = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(6, choices.listView.adapter.count)
        // The first choice stores a timeout of 0 minutes, which the row then shows as Immediately.
        choices.listView.performItemClick(null, 0, 0); idle()
        assertEquals(0, SessionsLock.INSTANCE.timeoutMinutes(app))
        assertTrue(view.texts().any { it.contains("Sessions lock: Immediately") })
    }

    @Test
    fun streamEndsByUserByServerAndByErrorFrameAndRetries() {
        val term = terminal("ag-studio", "scratch")
        Host.waitFor("attached") { term.screen().contains("Read-only") }
        // The server drops this agent's streams, and the terminal reports that as a disconnect
        // with a Retry button.
        Host.stub("POST", "_stub/drop-streams?agent=ag-studio")
        Host.waitFor("dropped") { term.screen().contains("Disconnected:") && term.screen().contains("Retry") }
        term.press("Retry")
        Host.waitFor("reattached") { term.screen().contains("Read-only") }

        term.takeControl()
        term.type("exit")
        // Exiting the shell ends the session, and the error frame that follows is shown before
        // Close finishes the activity.
        Host.waitFor("error frame") { term.screen().contains("Error: session ended") }
        term.press("Close")
        assertTrue(term.isFinishing)
    }
}
