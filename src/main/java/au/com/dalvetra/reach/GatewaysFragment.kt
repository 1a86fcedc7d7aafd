/*
 * Shows the gateways as rows built in code and lets a tap select one. onViewCreated collects
 * VpnStateHolder.gateways while the view exists, and each emission rebuilds the list through
 * renderList, which marks the row whose id matches the one stored in Prefs. A tap runs
 * onGatewayClick, which saves that gateway's settings, restarts the service if it is running, and
 * redraws the list so the check and badges move.
 */
package au.com.dalvetra.reach

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GatewaysFragment : Fragment() {

    /**
     * Assigned in onViewCreated; renderList and showEmptyText both touch it, so neither may run
     * before then.
     */
    private lateinit var listContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_gateways, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listContainer = view.findViewById(R.id.gatewayListContainer)
        // Scoped to the view's lifecycle, so collection stops when the view is destroyed and
        // starts again when it is recreated.
        viewLifecycleOwner.lifecycleScope.launch {
            VpnStateHolder.gateways.collectLatest { gateways ->
                renderList(gateways)
            }
        }
    }

    /**
     * Truncates toward zero: 16dp at density 2.75 gives 44px, and 1dp at density 0.75 gives 0.
     */
    private fun dpToPx(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    /**
     * Substrings are checked in the order below and the first match wins, so "us-sg" gets the
     * Singapore flag; null or unmatched regions get the globe.
     */
    private fun regionFlag(region: String?): String {
        if (region == null) return "🌐"
        return when {
            region.contains("au", ignoreCase = true) || region.contains("sydney", ignoreCase = true) -> "🇦🇺"
            region.contains("hk", ignoreCase = true) || region.contains("hong", ignoreCase = true) -> "🇭🇰"
            region.contains("sg", ignoreCase = true) || region.contains("singapore", ignoreCase = true) -> "🇸🇬"
            region.contains("jp", ignoreCase = true) || region.contains("tokyo", ignoreCase = true) -> "🇯🇵"
            region.contains("us", ignoreCase = true) -> "🇺🇸"
            region.contains("uk", ignoreCase = true) || region.contains("london", ignoreCase = true) -> "🇬🇧"
            else -> "🌐"
        }
    }

    internal fun renderList(gateways: List<GatewayInfo>) {
        val ctx = requireContext()
        // Each call starts from an empty container, so repeated emissions never stack rows.
        listContainer.removeAllViews()
        val selectedId = Prefs.getSelectedGatewayId(ctx)

        gateways.forEachIndexed { index, gw ->
            if (index > 0) {
                val divider = View(ctx)
                divider.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)
                )
                divider.setBackgroundColor(ctx.getColor(R.color.tyo_border))
                listContainer.addView(divider)
            }

            val row = LayoutInflater.from(ctx).inflate(R.layout.item_gateway_row, listContainer, false)

            // Region wins over name: region "hk" shows "HK", no region with name "Edge" shows
            // "Edge", and neither shows a dash.
            val label = gw.region?.uppercase() ?: gw.name ?: "—"
            val flag = regionFlag(gw.region)

            row.findViewById<TextView>(R.id.gwFlag).text = flag
            row.findViewById<TextView>(R.id.gwName).text = label
            row.findViewById<TextView>(R.id.gwPing).text = if (gw.isDefault) "Default" else ""

            row.findViewById<TextView>(R.id.gwCheck).visibility =
                if (gw.id == selectedId) View.VISIBLE else View.GONE

            val badge = row.findViewById<TextView>(R.id.gwBadge)
            val isActive = gw.id == selectedId
            val isDisguiseOn = Prefs.effectiveConnMode(ctx) == "disguise"
            // Selected with disguise shows DISGUISE; an unselected default shows BEST; a selected
            // default without disguise, or any other row, shows no badge.
            when {
                isActive && isDisguiseOn -> {
                    badge.text = "DISGUISE"
                    badge.visibility = View.VISIBLE
                }
                gw.isDefault && !isActive -> {
                    badge.text = "BEST"
                    badge.visibility = View.VISIBLE
                }
                else -> badge.visibility = View.GONE
            }

            // The lambda captures the list from this render, so a click redraws that list even if
            // a newer emission has arrived.
            row.setOnClickListener { onGatewayClick(ctx, gw, gateways) }

            listContainer.addView(row)
        }
        showEmptyText(ctx, gateways)
    }

    /**
     * The url is written only when present, so a gateway without one keeps the previous url, while
     * protocol and wsPath are overwritten even with null. Region falls back to name, then an empty
     * string.
     */
    fun onGatewayClick(ctx: Context, gw: GatewayInfo, gateways: List<GatewayInfo>) {
        Prefs.setSelectedGatewayId(ctx, gw.id)
        gw.url?.let { Prefs.setGatewayUrl(ctx, it) }
        Prefs.setGatewayProtocol(ctx, gw.protocol)
        Prefs.setGatewayWsPath(ctx, gw.wsPath)
        Prefs.setGatewayRegion(ctx, gw.region?.uppercase() ?: gw.name ?: "")
        // Restart the running service so it picks up the new gateway
        if (VpnStateHolder.isRunning.value) {
            // Sends the START action only while the service is running, so a tap never starts a
            // stopped service.
            ctx.startForegroundService(
                Intent(ctx, TYOVpnService::class.java).setAction("au.com.dalvetra.reach.START")
            )
        }
        renderList(gateways)
    }

    /**
     * Adds the message only for an empty list and leaves a non-empty list untouched.
     */
    private fun showEmptyText(ctx: Context, gateways: List<GatewayInfo>) {
        if (gateways.isEmpty()) {
            val tv = TextView(ctx)
            tv.text = "No gateways available"
            tv.setTextColor(ctx.getColor(R.color.tyo_muted))
            tv.textSize = 14f
            tv.setPadding(dpToPx(16), dpToPx(20), dpToPx(16), dpToPx(20))
            listContainer.addView(tv)
        }
    }
}
