package au.com.dalvetra.reach

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.IpPrefix
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.net.InetAddress
import java.time.LocalTime

/**
 * The tunnel: built from the saved key, the chosen gateway and the routing settings, rebuilt on
 * every START and torn down on STOP. What runs behind the interface (the packet engine) is not
 * part of this app's code.
 */
class TYOVpnService : VpnService() {

    private var tun: ParcelFileDescriptor? = null
    private var gatewayLabel = "—"
    private var mode = "auto"

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            stopTunnel()
            return START_NOT_STICKY
        }
        startForeground(TYOVpnServiceKt.NOTIF_ID, notification("Connecting…"))
        startTunnel()
        return START_STICKY
    }

    /** Builds (or rebuilds) the interface from the current settings. */
    private fun startTunnel() {
        if (Prefs.getApiKey(this) == null) {
            logProxyLine("ERROR no saved key")
            stopTunnel()
            return
        }
        try {
            val gatewayUrl = Prefs.getPolicyGateway(this) ?: Prefs.getGatewayUrl(this)
            gatewayLabel = Prefs.getGatewayRegion(this).ifEmpty { gatewayUrl ?: "—" }
            mode = Prefs.effectiveConnMode(this)
            val chinaDirect = Prefs.getChinaDirect(this)
            val rules = Prefs.getCloudRules(this) + Prefs.getDomainRules(this)
            File(filesDir, "domain_rules.txt").writeText(DomainRoutingKt.buildDomainRulesFile(rules))

            val builder = Builder()
                .setSession("TYO Reach")
                .addAddress(InetAddress.getByName("10.111.0.2"), 32)
                .addDnsServer(InetAddress.getByName("10.111.0.1"))
            applyAccessRules(builder)
            when (val apps = AppRoutingKt.buildAppRules(Prefs.getSplitMode(this), Prefs.getSplitApps(this), packageName)) {
                is AppRules.Allow -> apps.packages.forEach { builder.addAllowedApplication(it) }
                is AppRules.Exclude -> apps.packages.forEach { builder.addDisallowedApplication(it) }
            }
            val established = builder.establish() ?: throw IllegalStateException("VPN permission not granted")
            tun?.close()
            tun = established

            logProxyLine("PROXY ${gatewayUrl ?: "—"} ${Prefs.getGatewayProtocol(this).orEmpty()}${Prefs.getGatewayWsPath(this).orEmpty()}")
            rules.forEach { logProxyLine(DomainRoutingKt.formatRule(it).toString()) }
            if (chinaDirect) logProxyLine("CHINA direct" + if (Prefs.getDirectFallback(this)) " +fallback" else "")
            VpnStateHolder.isRunning.value = true
            getSystemService(NotificationManager::class.java)
                .notify(TYOVpnServiceKt.NOTIF_ID, notification("Connected · $gatewayLabel"))
        } catch (e: Exception) {
            Log.e(TYOVpnServiceKt.TAG, "tunnel failed: ${e.message}", e)
            logProxyLine("ERROR ${e.message}")
            stopTunnel()
        }
    }

    /** Whitelist CIDRs are the only routes when any exist; blacklist CIDRs are left out. */
    private fun applyAccessRules(builder: Builder) {
        val json = Prefs.getAccessRules(this) ?: "[]"
        val rules = Gson().fromJson(json, Array<AccessRule>::class.java).orEmpty().filter { !it.cidr.isNullOrBlank() }
        val allow = rules.filter { it.type == "whitelist" }
        if (allow.isEmpty()) builder.addRoute(InetAddress.getByName("0.0.0.0"), 0)
        for (rule in allow) {
            val (addr, bits) = rule.cidr!!.split("/").let { it[0] to (it.getOrNull(1)?.toInt() ?: 32) }
            builder.addRoute(InetAddress.getByName(addr), bits)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (rule in rules.filter { it.type == "blacklist" }) {
                val (addr, bits) = rule.cidr!!.split("/").let { it[0] to (it.getOrNull(1)?.toInt() ?: 32) }
                builder.excludeRoute(IpPrefix(InetAddress.getByName(addr), bits))
            }
        }
    }

    /** A packet-engine style line, "VERB host…", as an Activity-tab entry. */
    fun logProxyLine(line: String) {
        val parts = line.trim().split(Regex("\\s+"), limit = 2)
        VpnStateHolder.appendLog(
            LogEntry(
                time = LocalTime.now().toString().take(8),
                verb = parts[0].uppercase(),
                host = parts.getOrNull(1) ?: "—",
                mode = mode,
                gateway = gatewayLabel,
            ),
        )
    }

    private fun stopTunnel() {
        tun?.close()
        tun = null
        VpnStateHolder.isRunning.value = false
        VpnStateHolder.clearSpeed()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onRevoke() {
        stopTunnel()
        super.onRevoke()
    }

    override fun onDestroy() {
        tun?.close()
        tun = null
        VpnStateHolder.isRunning.value = false
        super.onDestroy()
    }

    private fun notification(text: String): Notification {
        val nm = getSystemService(NotificationManager::class.java)
        if (nm.getNotificationChannel(TYOVpnServiceKt.NOTIF_CHANNEL) == null) {
            nm.createNotificationChannel(
                NotificationChannel(TYOVpnServiceKt.NOTIF_CHANNEL, "VPN", NotificationManager.IMPORTANCE_LOW),
            )
        }
        return Notification.Builder(this, TYOVpnServiceKt.NOTIF_CHANNEL)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentTitle("TYO Reach")
            .setContentText(text)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val ACTION_STOP = "au.com.dalvetra.reach.STOP"

        /** True while the tunnel is established. */
        val isRunning: Boolean get() = VpnStateHolder.isRunning.value
    }
}
