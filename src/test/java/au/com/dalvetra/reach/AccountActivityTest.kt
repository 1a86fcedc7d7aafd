package au.com.dalvetra.reach

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.dalvetra.reach.sessions.Sessions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        VpnStateHolder.accountInfo.value = null
        VpnStateHolder.logEntries.value = emptyList()
    }

    private fun tab(email: String, password: String, nav: Int): MainActivity {
        Host.start()
        val session = runBlocking { AuthRepository().loginWithPassword(email, password) }
        Prefs.saveSession(app, session.apiKey, session.jwt)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.waitFor("policy") { Prefs.getRuleLimit(app) != null }
        main.switchToTab(nav)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun accountRendersAndOffersTheNextPlanThroughCustomTabs() {
        val main = tab("ada@example.com", "correct horse", R.id.nav_account)
        Host.waitFor("upgrade row") { main.text(R.id.upgradeText) == "Upgrade to Team" }
        assertEquals(listOf("A", "Ada Lovelace", "ada@example.com", "PRO"),
            listOf(R.id.avatarText, R.id.accountNameText, R.id.accountEmailText, R.id.tierBadge).map { main.text(it) })
        assertEquals("Monthly data: 870 MB / 1.0 GB  (84%)", main.text(R.id.usageText))
        assertEquals(app.getColor(R.color.tyo_warning), main.findViewById<TextView>(R.id.usageText).currentTextColor)
        assertEquals(85, main.findViewById<ProgressBar>(R.id.usageBar).progress)
        assertEquals("Version 1.9.20", main.text(R.id.versionText))

        main.findViewById<View>(R.id.upgradeRow).performClick()
        assertEquals("https://portal.example/upgrade?plan=team", Host.nextStarted(main).dataString)
        main.findViewById<View>(R.id.dashboardRow).performClick()
        assertEquals("https://portal.example/dashboard", Host.nextStarted(main).dataString)
    }

    @Test
    fun overTheLimitWarnsAndTheTopPlanHidesUpgrade() {
        val main = tab("cleo@example.com", "mail me", R.id.nav_account)
        Host.waitFor("usage") { main.text(R.id.usageText).endsWith("(100%)") }
        assertEquals(app.getColor(R.color.tyo_error), main.findViewById<TextView>(R.id.usageText).currentTextColor)
        Host.waitFor("plans") { main.findViewById<View>(R.id.upgradeRow).visibility == View.GONE }
    }

    @Test
    fun corporateAccountShowsItsPolicyInsteadOfUsage() {
        val main = tab("corp@example.com", "approve me", R.id.nav_account)
        Host.waitFor("corporate card") { main.findViewById<View>(R.id.corpCard).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.usageCard).visibility)
        assertEquals("Policy: 2 rule(s)", main.text(R.id.policyStatusText))
    }

    @Test
    fun activityTabListsVpnAndAttachEntriesNewestFirstAndClears() {
        val main = tab("ada@example.com", "correct horse", R.id.nav_activity)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyLogText).visibility)
        VpnStateHolder.appendLog(LogEntry("10:00:00", "PROXY", "ads.example", "auto", "AU"))
        Sessions.INSTANCE.onAttachActivity!!.invoke("ztna_session_ro", "studio")
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val list = main.findViewById<RecyclerView>(R.id.logRecycler)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.emptyLogText).visibility)
        val rows = (0 until list.adapter!!.itemCount).map { i ->
            @Suppress("UNCHECKED_CAST") val a = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            a.createViewHolder(list, 0).also { a.bindViewHolder(it, i) }.itemView
        }
        fun row(i: Int) = listOf(R.id.logVerb, R.id.logHost, R.id.logMode, R.id.logGw).map { rows[i].findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("ATTACH", "studio", "read-only", "AU"), row(0))
        assertEquals(listOf("PROXY", "ads.example", "auto", "AU"), row(1))
        assertEquals(8, rows[0].findViewById<TextView>(R.id.logTs).text.length)
        assertEquals(app.getColor(R.color.tyo_muted), rows[0].findViewById<TextView>(R.id.logVerb).currentTextColor)
        assertEquals(app.getColor(R.color.tyo_accent), rows[1].findViewById<TextView>(R.id.logVerb).currentTextColor)

        main.findViewById<View>(R.id.clearLogButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(VpnStateHolder.logEntries.value.isEmpty())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyLogText).visibility)
    }

    @Test
    fun planRules() {
        val f = UsageFormat.INSTANCE
        val plans = f.parsePlans(PlansResponse(listOf(
            ReachPlanEntry(PlanAttributes("Team", 2)), ReachPlanEntry(name = "Free"), ReachPlanEntry(PlanAttributes(" ", 1)),
            ReachPlanEntry(PlanAttributes(null, 1), name = "Pro"),
        )))
        assertEquals(listOf(Plan("Team", 2), Plan("Free", 0), Plan("Pro", 1)), plans)
        assertEquals("Pro", f.nextPlan(plans, "free")!!.name)
        assertEquals("Free", f.nextPlan(plans, "unknown")!!.name)
        assertNull(f.nextPlan(plans, "TEAM"))
        assertEquals(listOf("Free", "Free", "Pro", "PRO"), listOf(null, " ", "pro", "pRO").map { f.tierLabel(it) })
        assertEquals(listOf(0, 85, 100, 0), listOf(f.meterPercent(5, null), f.meterPercent(850, 1000), f.meterPercent(3000, 1000), f.meterPercent(5, 0)))
    }
}
