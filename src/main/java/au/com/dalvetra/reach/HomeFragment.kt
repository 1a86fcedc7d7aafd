/*
 * Drives a VPN client's home screen: it binds the layout's cards and rows, wires their taps to
 * dialogs, other screens and tunnel start or stop, and mirrors the shared VpnStateHolder flows
 * into the views. Each resume reloads labels from Prefs and refetches account usage, policy and
 * the device list, writing results back into Prefs and VpnStateHolder so the tunnel service and
 * other screens read the same values. Settings that change routing (gateway, connection mode,
 * domestic direct, policy rules) call startVpn again when a tunnel is already running. Starting
 * needs, in order, the one-time notice acceptance, the system VPN consent and a stored API key. A
 * once-per-second loop turns kernel interface byte counters into the speeds shown.
 */
package au.com.dalvetra.reach

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import au.com.dalvetra.reach.sessions.Sessions
import au.com.dalvetra.reach.sessions.devices.AgentListClient
import au.com.dalvetra.reach.sessions.devices.DeviceRowsKt.deviceSummary
import au.com.dalvetra.reach.sessions.devices.DeviceRowsKt.sessionHosts
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.time.Instant
import java.util.Locale

/**
 * Holds no connection state of its own; whether the tunnel runs is always read from
 * VpnStateHolder.isRunning, so the screen stays consistent with the service after being recreated.
 */
class HomeFragment : Fragment() {

    /**
     * Created on first use, so a fragment that never loads account data never builds the
     * repository.
     */
    private val repo by lazy { AuthRepository() }

    private lateinit var connCard: View
    private lateinit var powerButton: ImageButton
    private lateinit var connStatusText: TextView
    private lateinit var connSubText: TextView

    /**
     * Shown only when the account's access rules include a whitelist entry; see
     * renderRestrictedNotice.
     */
    private lateinit var restrictedBanner: TextView
    private lateinit var gatewayCard: View
    private lateinit var gatewayValue: TextView

    private lateinit var modeValue: TextView

    private lateinit var connModeValue: TextView
    /**
     * Its visibility is decided once in onViewCreated, not on resume, so a country change is
     * picked up only when the view is rebuilt.
     */
    private lateinit var chinaModeRow: View
    private lateinit var chinaModeValue: TextView
    private lateinit var chinaDivider: View
    private lateinit var appRoutingValue: TextView
    private lateinit var speedUpText: TextView
    private lateinit var speedDownText: TextView
    // Details row opens the Activity tab
    private lateinit var detailsRow: View
    private lateinit var devicesRow: View
    private lateinit var devicesDivider: View
    private lateinit var devicesValue: TextView

    // ── Permission launchers ──────────────────────────────────────────────────

    private val notifPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* no action needed */ }

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is started.
     */
    private val vpnPermLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onVpnPermissionResult(result) }

    /**
     * Any result other than RESULT_OK (for example, the user declining the system dialog) leaves
     * the tunnel stopped with no message.
     */
    fun onVpnPermissionResult(result: ActivityResult) {
        if (result.resultCode == android.app.Activity.RESULT_OK) startVpn()
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * onViewCreated has always run before this, so the lateinit views used by these label updates
     * are bound.
     */
    override fun onResume() {
        super.onResume()
        updateConnModeLabel()
        updateChinaModeLabel()
        updateAppRoutingLabel()
        loadAccountInfo()
        refreshDevicesSummary()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        connCard = view.findViewById(R.id.connCard)
        powerButton = view.findViewById(R.id.powerButton)
        connStatusText = view.findViewById(R.id.connStatusText)
        connSubText = view.findViewById(R.id.connSubText)
        restrictedBanner = view.findViewById(R.id.restrictedBanner)
        gatewayCard = view.findViewById(R.id.gatewayCard)
        gatewayValue = view.findViewById(R.id.gatewayValue)
        modeValue = view.findViewById(R.id.modeValue)
        connModeValue = view.findViewById(R.id.connModeValue)
        chinaModeRow = view.findViewById(R.id.chinaModeRow)
        chinaModeValue = view.findViewById(R.id.chinaModeValue)
        chinaDivider = view.findViewById(R.id.chinaDivider)
        appRoutingValue = view.findViewById(R.id.appRoutingValue)
        speedUpText = view.findViewById(R.id.speedUpText)
        speedDownText = view.findViewById(R.id.speedDownText)
        detailsRow = view.findViewById(R.id.detailsRow)

        // Click handlers
        connCard.setOnClickListener { onPowerTapped() }
        // The card and the button share one handler, so either tap toggles the tunnel.
        powerButton.setOnClickListener { onPowerTapped() }
        gatewayCard.setOnClickListener { openGatewayPicker() }
        view.findViewById<View>(R.id.modeRow).setOnClickListener { showModeDialog() }
        view.findViewById<View>(R.id.connModeRow).setOnClickListener { showConnModeDialog() }
        // The domestic-direct row is only shown when the device appears to be in China.
        chinaModeRow.setOnClickListener { showChinaModeDialog() }
        // Row and divider are hidden together so the list shows no stray separator.
        val inChina = isInChina()
        chinaModeRow.visibility = if (inChina) View.VISIBLE else View.GONE
        chinaDivider.visibility = if (inChina) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.appRoutingRow).setOnClickListener { openAppRouting() }
        view.findViewById<View>(R.id.rulesRow).setOnClickListener { openRules() }
        devicesRow = view.findViewById(R.id.devicesRow)
        devicesDivider = view.findViewById(R.id.devicesDivider)
        devicesValue = view.findViewById(R.id.devicesValue)
        devicesRow.setOnClickListener { openDevicesTab() }
        detailsRow.setOnClickListener { openActivityTab() }
        view.findViewById<View>(R.id.checkIpRow).setOnClickListener { openIpCheck() }

        // The permission request and the observers start together; the observers do not wait for
        // the permission result.
        ensureNotificationPermission()
        observeState()
    }

    // ── State observation ─────────────────────────────────────────────────────

    private fun observeState() {
        // Each collector is scoped to the view lifecycle, so it stops when the view is destroyed
        // and never writes to views from a previous inflation.
        viewLifecycleOwner.lifecycleScope.launch {
            VpnStateHolder.isRunning.collectLatest { applyConnectionState(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            VpnStateHolder.speedUp.collectLatest { speedUpText.text = formatSpeed(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            VpnStateHolder.speedDown.collectLatest { speedDownText.text = formatSpeed(it) }
        }
        // A null account (not yet loaded) leaves the gateway label as it was.
        viewLifecycleOwner.lifecycleScope.launch {
            VpnStateHolder.accountInfo.collectLatest { info ->
                if (info != null) renderGateway(info)
            }
        }

        // poll TUN stats every second; reset speed to 0 when not running
        viewLifecycleOwner.lifecycleScope.launch {
            // Zero means "no baseline yet"; these hold the cumulative counters from the previous
            // tick.
            var prevDown = 0L; var prevUp = 0L
            while (true) {
                if (VpnStateHolder.isRunning.value) {
                    val (down, up) = readTunStats()
                    // The first sample after a start only sets the baseline. Example: 10_000 then
                    // 12_048 received bytes one second later gives speedDown 2048, shown as "2.0".
                    if (prevDown > 0) {
                        // maxOf clamps to zero if the counters drop, for example when the
                        // interface is recreated with fresh totals.
                        VpnStateHolder.speedDown.value = maxOf(0L, down - prevDown)
                        VpnStateHolder.speedUp.value = maxOf(0L, up - prevUp)
                    }
                    prevDown = down; prevUp = up
                } else {
                    // Zeroing the baseline makes the next running tick skip a delta instead of
                    // subtracting a stale total.
                    VpnStateHolder.clearSpeed()
                    prevDown = 0L; prevUp = 0L
                }
                // The delta is treated as bytes per second because the loop sleeps one second per
                // tick.
                delay(1_000)
            }
        }
    }

    private fun applyConnectionState(connected: Boolean) {
        val ctx = requireContext()
        if (connected) {
            connCard.setBackgroundResource(R.drawable.bg_connected_card)
            powerButton.setBackgroundResource(R.drawable.bg_power_on)
            powerButton.imageTintList = ColorStateList.valueOf(
                ctx.getColor(R.color.tyo_accent)
            )
            connStatusText.text = "Connected"
            // Uses the same pickGateway call as renderGateway, so the subtitle and gateway card
            // agree; it shows "—" until account info has loaded.
            val gw = VpnStateHolder.accountInfo.value?.let { UsageFormat.INSTANCE.pickGateway(it.gateways, Prefs.getSelectedGatewayId(ctx)) }
            connSubText.text = "Auto-select · ${gw?.region?.uppercase() ?: "—"}"
        } else {
            connCard.setBackgroundResource(R.drawable.bg_card)
            powerButton.setBackgroundResource(R.drawable.bg_power_off)
            powerButton.imageTintList = ColorStateList.valueOf(
                ctx.getColor(R.color.tyo_muted)
            )
            connStatusText.text = "Disconnected"
            connSubText.text = "Tap to connect"
        }
    }

    /**
     * While stopped, the notice dialog appears until it is accepted; Cancel stores nothing, so the
     * dialog reappears on the next tap.
     */
    fun onPowerTapped() {
        if (VpnStateHolder.isRunning.value) {
            stopVpn()
        } else {
            val ctx = requireContext()
            if (Prefs.isVpnNoticeAccepted(ctx)) {
                requestVpnPermission()
            } else {
                AlertDialog.Builder(requireContext(), R.style.TYOReachAlertDialog)
                    .setTitle(R.string.vpn_notice_title)
                    .setMessage(R.string.vpn_notice_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.vpn_notice_agree) { _, _ -> onVpnNoticeAccepted() }
                    .setNegativeButton(R.string.vpn_notice_cancel, null)
                    .show()
            }
        }
    }

    /**
     * Acceptance is stored before the consent request, so declining the system dialog afterwards
     * does not bring the notice back.
     */
    fun onVpnNoticeAccepted() {
        Prefs.setVpnNoticeAccepted(requireContext())
        requestVpnPermission()
    }

    /**
     * Returns cumulative (received, sent) bytes from the first "tun"-prefixed line in
     * /proc/net/dev, or 0 to 0 when the file, the line or a number cannot be read. Because zero
     * means "no baseline" in the polling loop, a missing interface publishes no speed.
     */
    private fun readTunStats(): Pair<Long, Long> {
        return try {
            val lines = File("/proc/net/dev").readLines()
            val line = lines.firstOrNull { it.trim().startsWith("tun") } ?: return 0L to 0L
            val parts = line.trim().split(Regex("\\s+"))
            // format: iface rx_bytes rx_pkts ... field[0]="tun:" [1]=rx_bytes [2]=rx_pkts ... [9]=tx_bytes
            val iface = parts[0].trimEnd(':')
            if (!iface.startsWith("tun")) return 0L to 0L
            // After splitting, index 1 is received bytes and index 9 is transmitted bytes, because
            // eight receive columns come before the transmit columns.
            Pair(parts.getOrNull(1)?.toLongOrNull() ?: 0L, parts.getOrNull(9)?.toLongOrNull() ?: 0L)
        } catch (_: Exception) { 0L to 0L }
    }

    /**
     * Without an auth provider or API key it returns at once, and the devices row keeps whatever
     * visibility it had.
     */
    private fun refreshDevicesSummary() {
        val provider = Sessions.INSTANCE.auth ?: return
        val apiKey = provider.apiKey() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val summary = try {
                // The network fetch runs on the IO dispatcher; any exception ends the coroutine
                // and leaves the row unchanged.
                val hosts = withContext(Dispatchers.IO) {
                    sessionHosts(AgentListClient(provider.gatewayBaseUrl(), apiKey).fetch(), Instant.now())
                }
                deviceSummary(hosts)
            } catch (_: Exception) { return@launch }
            // The devices row is only shown when there is a summary to display.
            devicesRow.visibility = if (summary == null) View.GONE else View.VISIBLE
            // The divider always follows the row, so a hidden row leaves no orphan separator.
            devicesDivider.visibility = devicesRow.visibility
            if (summary != null) devicesValue.text = summary
        }
    }

    // ── Account info & policy ─────────────────────────────────────────────────

    private fun loadAccountInfo() {
        // No stored JWT means neither the usage fetch nor the policy fetch runs, and the views
        // keep their previous contents.
        val jwt = Prefs.getJwt(requireContext()) ?: return

        viewLifecycleOwner.lifecycleScope.launch {
            // A failed or null fetch ends only this coroutine; the policy coroutine below runs
            // independently, so either may finish first.
            val info = runCatching { repo.fetchUsage(jwt) }.getOrNull() ?: return@launch
            // Prefs and the holder are updated before renderGateway so the gateway choice and the
            // isCorporate flag are stored for other readers; setting accountInfo also wakes the
            // collector in observeState, which renders the gateway again.
            Prefs.setIsCorporate(requireContext(), info.isCorporate)
            VpnStateHolder.accountInfo.value = info
            VpnStateHolder.gateways.value = info.gateways
            renderGateway(info)
            // Mirror user-added rules from the API; an empty list clears the local copy
            val rules = info.userRules.mapNotNull { r ->
                val action = DomainAction.fromKey(r.action) ?: return@mapNotNull null
                DomainRule(r.host, action)
            }
            // Rules whose action key DomainAction does not recognise are dropped before being
            // stored.
            Prefs.setDomainRules(requireContext(), rules)
            // Mirror IP access-control rules (whitelist/blacklist) from the API
            Prefs.setAccessRules(requireContext(), Gson().toJson(info.accessRules))
            // Only accounts that have an access rule of type "whitelist" show the restricted
            // banner.
            renderRestrictedNotice(info)
            runCatching { repo.fetchPlans() }
            VpnStateHolder.accountInfo.value = info
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in parallel with the usage fetch; a failure leaves the stored cloud rules and
            // policy gateway unchanged.
            val policy = runCatching { repo.fetchPolicy(jwt) }.getOrNull() ?: return@launch
            applyPolicy(policy)
        }
    }

    /**
     * Policy rules with a missing or blank domain, or an unknown action, are skipped. The before
     * and after snapshots are read back from Prefs and compared as sets, so a reordered rule list
     * alone does not restart the tunnel.
     */
    private fun applyPolicy(policy: PolicyInfo) {
        val ctx = requireContext()

        // What the tunnel reads from the policy, before it is overwritten
        val before = Prefs.getCloudRules(ctx).toSet() to Prefs.getPolicyGateway(ctx)
        // Cloud rules -> DomainRule list
        val domainRules = policy.rules.mapNotNull { r ->
            val host = r.match.domain?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val action = DomainAction.fromKey(r.action) ?: return@mapNotNull null
            DomainRule(host, action)
        }
        // The rule limit is stored as-is and is not checked against the number of rules here.
        Prefs.setCloudRules(ctx, domainRules)
        Prefs.setRuleLimit(ctx, policy.ruleLimit)

        // Gateway chosen by the policy
        Prefs.setPolicyGateway(ctx, policy.gateway)

        // Restart a running tunnel only when its rules or gateway changed, so the new policy takes
        // effect without cutting connections on every refetch
        if (VpnStateHolder.isRunning.value && before != (Prefs.getCloudRules(ctx).toSet() to Prefs.getPolicyGateway(ctx))) startVpn()

        updateDomainRulesLabel()
    }

    // ── Gateway rendering ─────────────────────────────────────────────────────

    private fun renderGateway(info: ReachKeyInfo) {
        // The saved gateway id is passed in and the result is saved back, so a choice stays sticky
        // across resumes; if pickGateway returns a different gateway, that one becomes the saved
        // choice.
        val ctx = requireContext()
        val gw = UsageFormat.INSTANCE.pickGateway(info.gateways, Prefs.getSelectedGatewayId(ctx))
        if (gw != null) {
            // These are the same Prefs writes as onGatewaySelected, so automatic and manual
            // selection leave identical state.
            Prefs.setSelectedGatewayId(ctx, gw.id)
            gw.url?.let { Prefs.setGatewayUrl(ctx, it) }
            Prefs.setGatewayProtocol(ctx, gw.protocol)
            Prefs.setGatewayWsPath(ctx, gw.wsPath)
            Prefs.setGatewayRegion(ctx, gw.region?.uppercase() ?: gw.name ?: "")
            val displayName = gw.region?.uppercase() ?: gw.name ?: "—"
            gatewayValue.text = displayName
            // While stopped, the subtitle stays "Tap to connect"; it shows the gateway only when
            // connected.
            if (VpnStateHolder.isRunning.value) connSubText.text = "Auto-select · $displayName"
        } else {
            gatewayValue.text = "—"
        }
    }

    private fun renderRestrictedNotice(info: ReachKeyInfo) {
        // Any single whitelist entry is enough; blacklist entries never show the banner.
        val hasWhitelist = info.accessRules.any { it.type == "whitelist" }
        restrictedBanner.visibility = if (hasWhitelist) View.VISIBLE else View.GONE
    }

    // ── Dialogs ───────────────────────────────────────────────────────────────

    private fun dialogAdapter(ctx: Context, items: Array<String>) =
        object : ArrayAdapter<String>(ctx, android.R.layout.select_dialog_singlechoice, items) {
            // The text colour is forced on every row, whether newly inflated or recycled.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.setTextColor(ctx.getColor(R.color.tyo_text))
                return view
            }
        }

    fun openGatewayPicker() {
        // With no account loaded or an empty gateway list, tapping the card does nothing.
        val gateways = VpnStateHolder.accountInfo.value?.gateways ?: return
        if (gateways.isEmpty()) return
        showGatewayPicker(gateways)
    }

    private fun showGatewayPicker(gateways: List<GatewayInfo>) {
        val ctx = requireContext()
        // Labels use the same region-then-name fallback as the gateway card, so the list matches
        // what the card shows.
        val items = gateways.map { gw -> gw.region?.uppercase() ?: gw.name ?: "—" }.toTypedArray()
        val currentId = Prefs.getSelectedGatewayId(ctx)
        // The checked row is the saved gateway, else the default one, else the first. Example: if
        // the saved id is missing and the default gateway is at index 2, row 2 is checked.
        val checkedIdx = gateways.indexOfFirst { it.id == currentId }.takeIf { it >= 0 }
            ?: gateways.indexOfFirst { it.isDefault }.takeIf { it >= 0 } ?: 0

        AlertDialog.Builder(ctx, R.style.TYOReachAlertDialog)
            .setTitle("Choose gateway")
            .setSingleChoiceItems(dialogAdapter(ctx, items), checkedIdx) { dialog, which ->
                onGatewaySelected(ctx, gateways, dialog, which)
            }
            .setNegativeButton("Cancel", null)
            .show()
        // Publishes the list that was offered, so the holder matches the choices on screen.
        VpnStateHolder.gateways.value = gateways
    }

    /**
     * which indexes the same list the labels were built from. The new id is saved before any
     * restart, so the tunnel and later pickGateway calls both see it.
     */
    fun onGatewaySelected(ctx: Context, gateways: List<GatewayInfo>, dialog: DialogInterface, which: Int) {
        val gw = gateways[which]
        Prefs.setSelectedGatewayId(ctx, gw.id)
        gw.url?.let { Prefs.setGatewayUrl(ctx, it) }
        Prefs.setGatewayProtocol(ctx, gw.protocol)
        Prefs.setGatewayWsPath(ctx, gw.wsPath)
        Prefs.setGatewayRegion(ctx, gw.region?.uppercase() ?: gw.name ?: "")
        gatewayValue.text = gw.region?.uppercase() ?: gw.name ?: "—"
        if (VpnStateHolder.isRunning.value) startVpn()
        dialog.dismiss()
    }

    /**
     * The order is meaningful: onRoutingModeSelected derives the label from the entry's first
     * word.
     */
    private val routingModes = arrayOf("Rules (proxy blocked sites only)", "Direct (bypass proxy)", "Global (proxy everything)")

    fun showModeDialog() {
        val ctx = requireContext()
        val modes = routingModes
        AlertDialog.Builder(ctx, R.style.TYOReachAlertDialog)
            .setTitle("Routing mode")
            .setAdapter(dialogAdapter(ctx, modes)) { _, which -> onRoutingModeSelected(which) }
            .show()
    }

    fun onRoutingModeSelected(which: Int) {
        // Example: picking "Rules (proxy blocked sites only)" splits on spaces and shows "Rules".
        // Nothing is stored, so the label is not restored after the view is recreated.
        modeValue.text = routingModes[which].split(" ").first().replaceFirstChar { it.uppercase() }
    }

    fun showConnModeDialog() {
        val ctx = requireContext()
        // modes and values are parallel by index; the label is shown and the lowercase value is
        // stored.
        val modes = arrayOf("Auto", "Fast", "Disguise")
        val values = listOf("auto", "fast", "disguise")
        // A stored mode outside the three values preselects Auto, matching updateConnModeLabel's
        // fallback.
        val currentIndex = values.indexOf(Prefs.effectiveConnMode(ctx)).takeIf { it >= 0 } ?: 0
        AlertDialog.Builder(ctx, R.style.TYOReachAlertDialog)
            .setTitle("Connection mode")
            .setSingleChoiceItems(dialogAdapter(ctx, modes), currentIndex) { dialog, which ->
                selectConnMode(ctx, values, dialog, which)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The label is refreshed from Prefs, not from values, so it shows whatever effectiveConnMode
     * now returns.
     */
    fun selectConnMode(ctx: Context, values: List<String>, dialog: DialogInterface, which: Int) {
        Prefs.setConnMode(ctx, values[which])
        updateConnModeLabel()
        if (VpnStateHolder.isRunning.value) startVpn()
        dialog.dismiss()
    }

    private fun updateConnModeLabel() {
        connModeValue.text = when (Prefs.effectiveConnMode(requireContext())) {
            "fast" -> "Fast"
            "disguise" -> "Disguise"
            else -> "Auto"
        }
    }

    // Uses the network and SIM country codes, with the locale as the offline fallback.
    private fun isInChina(): Boolean {
        // The safe cast yields null when no telephony service is available; then only the locale
        // is checked.
        val tm = requireContext().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm != null) {
            if (tm.networkCountryIso?.equals("cn", ignoreCase = true) == true) return true
            if (tm.simCountryIso?.equals("cn", ignoreCase = true) == true) return true
        }
        // The network country wins over the SIM country, and either wins over the locale; any one
        // equal to "cn" counts.
        return Locale.getDefault().country.equals("CN", ignoreCase = true)
    }

    private fun updateChinaModeLabel() {
        // The label reflects only the domestic-direct flag; the fallback setting appears only in
        // the dialog text.
        chinaModeValue.text = if (Prefs.getChinaDirect(requireContext())) "On" else "Off"
    }

    /**
     * Option index 1 means on; choosing either option stores the flag, updates the label and
     * restarts a running tunnel before closing the dialog.
     */
    fun showChinaModeDialog() {
        val ctx = requireContext()
        val options = arrayOf(
            "Off — everything through the tunnel",
            "On — sites in your home region connect directly" +
                if (Prefs.getDirectFallback(ctx)) " + fallback" else ""
        )
        // The stored flag maps straight to the preselected index, 1 for on and 0 for off.
        val checked = if (Prefs.getChinaDirect(ctx)) 1 else 0
        AlertDialog.Builder(ctx, R.style.TYOReachAlertDialog)
            .setTitle("Domestic direct")
            .setSingleChoiceItems(dialogAdapter(ctx, options), checked) { dialog, which ->
                Prefs.setChinaDirect(ctx, which == 1)
                updateChinaModeLabel()
                if (VpnStateHolder.isRunning.value) startVpn()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun openAppRouting() {
        startActivity(Intent(requireContext(), AppRoutingActivity::class.java))
    }

    private fun updateAppRoutingLabel() {
        val ctx = requireContext()
        // The app count is shown only for the "allow" and "exclude" modes; any other mode reads
        // "All apps" whatever the count is.
        val count = Prefs.getSplitApps(ctx).size
        appRoutingValue.text = when (Prefs.getSplitMode(ctx)) {
            "allow" -> "Only $count app(s)"
            "exclude" -> "Except $count app(s)"
            else -> "All apps"
        }
    }

    private fun updateDomainRulesLabel() {
    }

    fun openRules() {
        startActivity(Intent(requireContext(), RulesActivity::class.java))
    }

    /**
     * Does nothing if the host activity is not MainActivity.
     */
    fun openDevicesTab() {
        (activity as? MainActivity)?.switchToTab(R.id.nav_devices)
    }

    fun openActivityTab() {
        (activity as? MainActivity)?.switchToTab(R.id.nav_activity)
    }

    fun openIpCheck() {
        try {
            // Only ActivityNotFoundException is caught, which is what startActivity throws when no
            // app can open the link.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://myip.example")))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "No browser available", Toast.LENGTH_SHORT).show()
        }
    }

    // ── VPN ───────────────────────────────────────────────────────────────────

    private fun requestVpnPermission() {
        // prepare returns null once consent has been granted, so the tunnel starts at once;
        // otherwise the system consent screen runs and its result comes back through
        // onVpnPermissionResult.
        val prepare = VpnService.prepare(requireContext())
        if (prepare != null) vpnPermLauncher.launch(prepare)
        else startVpn()
    }

    private fun startVpn() {
        val ctx = requireContext()
        // Without a stored API key it returns silently; the tunnel is not started and the UI stays
        // disconnected.
        if (Prefs.getApiKey(ctx) == null) return
        // A foreground-service start is used for every start and restart path in this class.
        requireContext().startForegroundService(
            Intent(ctx, TYOVpnService::class.java).apply { action = "au.com.dalvetra.reach.START" }
        )
    }

    /**
     * Stopping uses a plain startService call carrying the STOP action.
     */
    private fun stopVpn() {
        requireContext().startService(
            Intent(requireContext(), TYOVpnService::class.java).apply { action = "au.com.dalvetra.reach.STOP" }
        )
    }

    private fun ensureNotificationPermission() {
        // The runtime notification permission exists only on API 33 and later; the launcher
        // ignores the answer, so a denial changes nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Takes bytes per polling tick and returns kilobytes with one decimal, switching to megabytes
     * with an " M" suffix from 1024 KB up; String.format uses the default locale, so the decimal
     * separator can vary.
     */
    fun formatSpeed(b: Long): String {
        // Zero and negative inputs both read "0.0".
        if (b <= 0) return "0.0"
        val kb = b / 1024.0
        // Example: 2_097_152 bytes gives 2048 KB, which is at least 1024, so it shows "2.0 M";
        // 1536 bytes gives "1.5".
        return if (kb >= 1024.0) {
            val mb = kb / 1024.0
            String.format("%.1f M", mb)
        } else {
            String.format("%.1f", kb)
        }
    }
}
