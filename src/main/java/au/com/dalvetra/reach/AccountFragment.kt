/*
 * Shows the signed-in account. A collector copies the shared VpnStateHolder.accountInfo into the
 * views, and a one-off fetch through AuthRepository refreshes that shared value and then sets the
 * upgrade row from the fetched tier and plan list. In a normal run the card is therefore drawn
 * twice: first from any cached value, then after the fetch writes the new one. Sign-out stops the
 * VPN service, clears Prefs and hands navigation to MainActivity, and external pages open in a
 * Custom Tab through openUrl.
 */
package au.com.dalvetra.reach

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AccountFragment : Fragment() {

    private val repo by lazy { AuthRepository() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()

        view.findViewById<TextView>(R.id.versionText).text =
            getString(R.string.version_label, "1.9.20")

        view.findViewById<View>(R.id.dashboardRow).setOnClickListener { openDashboard() }
        view.findViewById<View>(R.id.signOutRow).setOnClickListener { signOut(ctx) }

        // Show cached info immediately
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
            // Null values are skipped, which leaves the layout's current contents in place.
            VpnStateHolder.accountInfo.collectLatest { info ->
                if (info != null) render(view, info)
            }
        }

        // Fetch fresh account info and available plans
        val jwt = Prefs.getJwt(ctx) ?: return
        // This runs only when a JWT is stored. Usage is fetched before plans because the upgrade
        // choice needs the tier it returns.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any failure or null result ends the coroutine, so neither the shared state nor the
            // upgrade row changes.
            val info  = runCatching { repo.fetchUsage(jwt) }.getOrNull() ?: return@launch
            // A failed plan fetch becomes an empty list, which renderUpgrade turns into the
            // generic upgrade row.
            val plans = runCatching { repo.fetchPlans() }.getOrElse { emptyList() }
            // Writing the shared value lets the collector above redraw the account card.
            VpnStateHolder.accountInfo.value = info
            renderUpgrade(view, info.tier, plans)
        }
    }

    fun openDashboard() = openUrl("https://portal.example/dashboard")

    /**
     * The service is told to stop before Prefs are cleared. Navigation happens only when the host
     * activity is a MainActivity.
     */
    fun signOut(ctx: Context) {
        val intent = Intent(ctx, TYOVpnService::class.java)
            .setAction("au.com.dalvetra.reach.STOP")
        ctx.startService(intent)
        Prefs.clear(ctx)
        (activity as? MainActivity)?.goToLogin()
    }

    private fun render(view: View, info: ReachKeyInfo) {
        val ctx = requireContext()

        // Avatar initial
        val initial = info.firstName?.firstOrNull() ?: info.email?.firstOrNull() ?: '?'
        // For example, a null firstName and an email starting with 'k' gives "K". With neither
        // value present it gives "?".
        view.findViewById<TextView>(R.id.avatarText).text = initial.uppercaseChar().toString()

        // Name + email
        val name = listOfNotNull(info.firstName, info.lastName).joinToString(" ").ifBlank { info.email ?: "—" }
        // The name parts are joined with a space. If the result is blank, the email is used, then
        // a dash.
        view.findViewById<TextView>(R.id.accountNameText).text = name
        view.findViewById<TextView>(R.id.accountEmailText).text = info.email ?: "—"

        // Tier badge
        view.findViewById<TextView>(R.id.tierBadge).text =
            (info.tier ?: "FREE").uppercase()

        val isCorporate = info.isCorporate

        val usageCard = view.findViewById<View>(R.id.usageCard)
        val corpCard  = view.findViewById<View>(R.id.corpCard)
        // Corporate accounts swap the usage card for the policy card, so exactly one of the two is
        // visible.
        usageCard.visibility = if (isCorporate) View.GONE else View.VISIBLE
        corpCard.visibility  = if (isCorporate) View.VISIBLE else View.GONE

        if (!isCorporate) {
            val used    = info.bytesUsed
            val limit   = info.bytesLimit
            view.findViewById<TextView>(R.id.usageText).text =
                UsageFormat.INSTANCE.usageLine(used, limit)
            view.findViewById<TextView>(R.id.usageText).setTextColor(
                ctx.getColor(
                    when (UsageFormat.INSTANCE.usageLevel(used, limit)) {
                        UsageFormat.UsageLevel.OVER   -> R.color.tyo_error
                        UsageFormat.UsageLevel.WARN   -> R.color.tyo_warning
                        UsageFormat.UsageLevel.NORMAL -> R.color.tyo_muted
                    }
                )
            )

            val bar = view.findViewById<ProgressBar>(R.id.usageBar)
            if (limit != null && limit > 0L) {
                // For example, 750 used of 1000 gives 75, and 1500 of 1000 gives 150, clamped to
                // 100. With a null or zero limit, the bar and reset text keep their earlier
                // values.
                val pct = (used.toFloat() / limit * 100).toInt().coerceIn(0, 100)
                bar.progress = pct
                view.findViewById<TextView>(R.id.usageResetText).text =
                    "Plan · ${info.tier?.uppercase() ?: "FREE"}"
            }
        } else {
            // This counts the cloud rules stored locally in Prefs.
            view.findViewById<TextView>(R.id.policyStatusText).text =
                "Policy: ${Prefs.getCloudRules(ctx).size} rule(s)"
        }
    }

    private fun renderUpgrade(view: View, currentTier: String?, plans: List<Plan>) {
        val next = UsageFormat.INSTANCE.nextPlan(plans, currentTier)
        val upgradeRow     = view.findViewById<View>(R.id.upgradeRow)
        val upgradeDividerRow = view.findViewById<View>(R.id.upgradeDivider)
        val upgradeText    = view.findViewById<TextView>(R.id.upgradeText)

        // There are three outcomes. A named next plan links to its own upgrade page. An empty list
        // still offers the general upgrade page. A non-empty list with no next plan hides the row
        // and its divider.
        if (next != null) {
            upgradeRow.visibility = View.VISIBLE
            upgradeDividerRow.visibility = View.VISIBLE
            upgradeText.text = "Upgrade to ${next.name}"
            upgradeRow.setOnClickListener { openPlanUpgrade(next) }
        } else if (plans.isEmpty()) {
            // No plans available — still show the row so user has a way to upgrade
            upgradeRow.visibility = View.VISIBLE
            upgradeDividerRow.visibility = View.VISIBLE
            upgradeText.text = "Upgrade plan"
            upgradeRow.setOnClickListener { openUpgradePage() }
        } else {
            // Already on top plan
            upgradeRow.visibility = View.GONE
            upgradeDividerRow.visibility = View.GONE
        }
    }

    fun openPlanUpgrade(next: Plan) {
        openUrl("https://portal.example/upgrade?plan=${next.name.lowercase()}")
    }

    fun openUpgradePage() = openUrl("https://portal.example/upgrade")

    private fun openUrl(url: String) {
        // requireContext throws if the fragment is no longer attached.
        CustomTabsIntent.Builder().build()
            .launchUrl(requireContext(), Uri.parse(url))
    }
}
