package au.com.dalvetra.reach.sessions

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.dalvetra.reach.sessions.devices.AgentListClient
import au.com.dalvetra.reach.sessions.devices.RemoteHost
import au.com.dalvetra.reach.sessions.devices.DeviceRowsKt.buildDeviceRows
import au.com.dalvetra.reach.sessions.devices.DeviceRowsKt.sessionHosts
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Your devices: every session-capable device the signed-in account owns. Rows expand to their
 * sessions; tapping a session opens the terminal, tapping the host's "+" creates a new named
 * session.
 *
 * Security: an inactivity lock hides all device + session data and requires authentication to
 * reveal it again. The device list and session names only ever render after unlock.
 */
class DevicesFragment : Fragment() {

    private lateinit var list: RecyclerView
    private lateinit var statusBox: LinearLayout
    private lateinit var statusText: TextView
    private lateinit var statusButton: Button
    private lateinit var lockRow: TextView

    // What the inline status button does; set per transient state.
    private var statusAction: (() -> Unit)? = null
    /** The current (latest) list is showing, so a transient refresh failure keeps the content up
     *  instead of blanking over it. */
    private var hasContent = false

    private val adapter = DeviceRowsAdapter(
        onSessionTap = { host, session -> openTerminal(host, session) },
        onNewSession = { host -> promptNewSession(host) },
    )

    override fun onCreateView(inflater: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        val ctx = requireContext()
        list = RecyclerView(ctx).apply {
            layoutManager = LinearLayoutManager(ctx)
            adapter = this@DevicesFragment.adapter
            clipToPadding = false
            setPadding(0, dp(4), 0, dp(12))
            visibility = View.GONE
        }

        statusText = TextView(ctx).apply {
            textSize = 14f
            gravity = Gravity.CENTER
            alpha = 0.7f
        }
        statusButton = Button(ctx).apply {
            visibility = View.GONE
            setOnClickListener { onStatusButtonClicked() }
        }
        statusBox = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dp(24), dp(24), dp(24), dp(24))
            addView(statusText)
            addView(statusButton, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(16); gravity = Gravity.CENTER_HORIZONTAL })
        }

        // A tappable hint under the list: tap to change the lock timeout.
        lockRow = TextView(ctx).apply {
            textSize = 12f
            alpha = 0.6f
            gravity = Gravity.CENTER
            setPadding(dp(16), dp(10), dp(16), dp(12))
            setOnClickListener { showLockTimeoutDialog() }
        }
        // This must come after lockRow is assigned, because it writes to lockRow.
        updateLockRowLabel()

        // Start on the status view so devices never flash before the lock state is known.
        showStatus("Loading devices…")

        val content = FrameLayout(ctx).apply {
            // statusBox is added after list, so it draws on top when both are visible.
            addView(list, FrameLayout.LayoutParams(-1, -1))
            addView(statusBox, FrameLayout.LayoutParams(-1, -1))
        }
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 lets the content take all space left above the lock row.
            addView(content, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(lockRow, LinearLayout.LayoutParams(-1, -2))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Refresh on start and every 20s while the screen is visible. Cancelled automatically
        // when the fragment stops (repeatOnLifecycle) so it doesn't poll in the background.
        viewLifecycleOwner.lifecycleScope.launch {
            // Each return to STARTED restarts the loop, so coming back to the screen refreshes at
            // once instead of waiting out the remaining delay.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    refresh()
                    delay(REFRESH_MS)
                }
            }
        }
    }

    private fun openTerminal(host: RemoteHost, session: String) {
        // A host with no agentId cannot be opened; the tap does nothing.
        val agentId = host.agentId ?: return
        val ctx = requireContext()
        TerminalActivity.launch(
            ctx, agentId, session, host.displayLabel, host.canRequestControl(Sessions.INSTANCE.auth?.accountEmail()),
        )
    }

    fun onStatusButtonClicked() { statusAction?.invoke() }

    fun promptNewSession(host: RemoteHost) {
        val ctx = requireContext()
        val input = EditText(ctx).apply {
            hint = "Session name (e.g. main)"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            maxLines = 1
        }
        val container = FrameLayout(ctx).apply {
            setPadding(dp(20), dp(8), dp(20), 0)
            addView(input)
        }
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle("New session on ${host.displayLabel}")
            .setMessage("Runs the host's shell; it keeps running after you detach.")
            .setView(container)
            .setPositiveButton("Create") { _, _ -> }
            .setNegativeButton("Cancel", null)
            .create()
        dialog.show()
        // Overriding the positive click after show() keeps the dialog open on an invalid name,
        // since the builder's own listener always dismisses. getButton only returns the button
        // once the dialog is showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onNewSessionConfirm(input, dialog, host) }
    }

    fun onNewSessionConfirm(input: EditText, dialog: AlertDialog, host: RemoteHost) {
        // Leading and trailing spaces are trimmed before validation and are never part of the
        // session name.
        val name = input.text.toString().trim()
        if (!SessionNames.INSTANCE.isValid(name)) {
            input.error = "Use 1-64 letters, digits, '_', '.', '-' (must start with a letter or digit)"
            return
        }
        dialog.dismiss()
        openTerminal(host, name)
    }

    /** Asks the user to unlock Sessions, then refreshes. */
    fun promptUnlock() {
        SessionsLock.INSTANCE.authenticate(requireActivity(), "Unlock Sessions") {
            // Unlock only launches a refresh; the list stays hidden until refresh() passes the
            // lock check.
            refreshAfterUnlock()
        }
    }

    fun refreshAfterUnlock() {
        viewLifecycleOwner.lifecycleScope.launch { refresh() }
    }

    /** Fetch + render, gated by the inactivity lock: while locked we never build rows — only a
     *  locked prompt is shown in the status box. */
    private suspend fun refresh() {
        val ctx = context ?: return
        // The lock is checked before any network call, so a locked screen never fetches or builds
        // rows. hasContent is cleared so that after unlock a failed fetch shows the retry prompt
        // instead of assuming a list is up.
        if (SessionsLock.INSTANCE.isLocked(ctx)) {
            hasContent = false
            showStatus("Devices are locked.", "Unlock") { promptUnlock() }
            return
        }
        val auth = Sessions.INSTANCE.auth
        val apiKey = auth?.apiKey()
        if (auth == null || apiKey.isNullOrBlank()) {
            hasContent = false
            showStatus("Sign in to see your devices.")
            return
        }
        val hosts = try {
            withContext(Dispatchers.IO) {
                // Both the fetch and the host filtering run on the IO dispatcher, off the main
                // thread.
                sessionHosts(AgentListClient(auth.gatewayBaseUrl(), apiKey).fetch(), Instant.now())
            }
        } catch (e: Exception) {
            // Keep a good list up on a transient failure rather than blanking it.
            if (!hasContent) {
                showStatus("Couldn't reach the gateway.", "Retry") {
                    viewLifecycleOwner.lifecycleScope.launch { refresh() }
                }
            }
            return
        }
        // An empty result counts as no content, so a later failure shows the retry prompt rather
        // than keeping the empty-state text.
        if (hosts.isEmpty()) {
            hasContent = false
            showStatus(EMPTY_COPY)
            return
        }
        hasContent = true
        adapter.submit(buildDeviceRows(hosts, Instant.now()))
        // Rows are submitted before the list is made visible, so it never shows with stale rows.
        statusBox.visibility = View.GONE
        list.visibility = View.VISIBLE
    }

    fun showLockTimeoutDialog() {
        val ctx = requireContext()
        val cur = SessionsLock.INSTANCE.timeoutMinutes(ctx)
        val labels = SessionsLock.INSTANCE.getCHOICES().map { SessionsLock.INSTANCE.label(it) }.toTypedArray()
        MaterialAlertDialogBuilder(ctx)
            .setTitle("Lock Devices and terminal after")
            .setSingleChoiceItems(labels, SessionsLock.INSTANCE.getCHOICES().indexOf(cur)) { dialog, which ->
                SessionsLock.INSTANCE.setTimeoutMinutes(ctx, SessionsLock.INSTANCE.getCHOICES()[which])
                updateLockRowLabel()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * When no label is passed the button is hidden and the previous action is replaced by null, so
     * an old Retry or Unlock cannot fire.
     */
    private fun showStatus(message: String, buttonLabel: String? = null, action: (() -> Unit)? = null) {
        list.visibility = View.GONE
        statusBox.visibility = View.VISIBLE
        statusText.text = message
        statusAction = action
        statusButton.text = buttonLabel.orEmpty()
        statusButton.visibility = if (buttonLabel != null) View.VISIBLE else View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun updateLockRowLabel() {
        val ctx = requireContext()
        lockRow.text = "🔒 Sessions lock: ${SessionsLock.INSTANCE.label(SessionsLock.INSTANCE.timeoutMinutes(ctx))} · Take control always verifies"
    }

    /**
     * The result is truncated, not rounded. For example, 4 dp at density 2.625 gives 10.5, which
     * becomes 10 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private companion object {
        /** Refresh cadence while the tab is visible. */
        const val REFRESH_MS = 20_000L
        const val ACCENT = 0xFF00E0D8.toInt()

        /** Shown when the account has no devices yet. */
        const val EMPTY_COPY =
            "No devices yet. Install Reach on your computer and turn on Sessions hosting."
    }
}

internal fun View.dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
