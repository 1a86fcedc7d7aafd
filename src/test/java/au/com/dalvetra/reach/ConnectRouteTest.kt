/*
 * Drives the main screens and TYOVpnService under Robolectric and checks what each user action
 * saves to Prefs, shows on screen and sends to the platform. signIn runs before every test: it
 * calls Host.start, logs in through AuthRepository and saves the key and token, so every screen
 * starts signed in. reset clears the shared VpnStateHolder values afterwards, so one test's
 * running flag, account or log can't leak into the next. Robolectric only queues service starts,
 * so runSentCommands pops each queued intent and feeds it to one lazily built service controller.
 * Screens load their data in the background, so assertions on that data go through Host.waitFor,
 * which idles the main looper until a condition holds.
 */
package au.com.dalvetra.reach

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.IntentFilter
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.VpnBuilderStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConnectRouteTest {
    /**
     * Looked up on each access rather than stored in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by the first TYOVpnService intent and reused for every later one, so a second command
     * such as the power-off reaches the same service instance that handled the first.
     */
    private var service: ServiceController<TYOVpnService>? = null

    @Before
    fun signIn() {
        // Runs before the login below so that AndroidKeyStoreStandIn is installed and StubServers
        // is started by the time AuthRepository is called.
        Host.start()
        // runBlocking is needed because loginWithPassword is called from a plain test method; the
        // key and token it returns are saved on the next line, so every activity built later
        // starts signed in.
        val session = runBlocking { AuthRepository().loginWithPassword("ada@example.com", "correct horse") }
        Prefs.saveSession(app, session.apiKey, session.jwt)
    }

    @After
    fun reset() {
        // Several tests set isRunning to true directly, and the service and screens append log
        // entries, so these shared values are put back after each test.
        VpnStateHolder.isRunning.value = false
        VpnStateHolder.accountInfo.value = null
        VpnStateHolder.logEntries.value = emptyList()
    }

    /** The host's part: runs the service commands the app sent, as the platform would. */
    private fun runSentCommands(): Int {
        // Counts the commands delivered, so a test can assert how many service starts one user
        // action caused; the same counter supplies each command's start id.
        var n = 0
        while (true) {
            // nextStartedService removes the intent from the queue; null means the queue is empty,
            // and the count so far is returned.
            val intent = shadowOf(app).nextStartedService ?: return n
            // Starts of any other service are dropped without being run or counted.
            if (intent.component?.className != TYOVpnService::class.java.name) continue
            // The first matching intent builds and creates the service; every later intent reuses
            // the stored controller.
            val c = service ?: Robolectric.buildService(TYOVpnService::class.java, intent).create().also { service = it }
            // ++n gives start ids 1, 2, 3 in order, and withIntent sets the intent the command
            // sees.
            c.withIntent(intent).startCommand(0, ++n)
        }
    }

    /**
     * By default this builds a fresh MainActivity through setup; a test that must pause and resume
     * the screen later passes in its own controller.
     */
    private fun home(screen: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): Pair<MainActivity, HomeFragment> {
        val main = screen.get()
        // The cast fails the test if no fragment, or a different kind of fragment, holds the tag
        // "home".
        val home = main.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        // Returns only after both the account info and the rule limit have loaded, so callers can
        // assert on the gateway and policy values without a wait of their own.
        Host.waitFor("account") { VpnStateHolder.accountInfo.value != null && Prefs.getRuleLimit(app) != null }
        return main to home
    }

    /**
     * Reads a TextView's current text as a String, for comparison with string literals.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns the most recently shown dialog, so the click that opens it must come first.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Runs work already posted to the main looper, such as the effects of a dialog click, once,
     * without the polling that waitFor does.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun powerButtonShowsNoticeAsksPermissionConnectsAndDisconnects() {
        val (main, _) = home()
        main.findViewById<View>(R.id.powerButton).performClick()
        // The first press does not connect straight away; it shows a notice dialog titled
        // vpn_notice_title.
        assertEquals(main.getString(R.string.vpn_notice_title), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // Accepting the notice makes the app ask the platform for VPN consent, which Robolectric
        // records as an activity started for a result.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()

        val consent = shadowOf(main).nextStartedActivityForResult
        // Answering that request with RESULT_OK is what leads the app to send its start command.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null); idle()
        // The whole notice-and-consent flow sends exactly one command to the service.
        assertEquals(1, runSentCommands())
        Host.waitFor("connected") { main.text(R.id.connStatusText) == "Connected" }
        assertEquals("Auto-select · AU", main.text(R.id.connSubText))

        // VpnBuilderStandIn.last holds the settings of the last tunnel built. The checks below
        // cover the app's own package being kept out, a single full route, and one excluded range.
        val tunnel = VpnBuilderStandIn.last
        assertEquals(listOf("au.com.dalvetra.reach"), tunnel.disallowedApps)
        assertEquals(listOf("0.0.0.0/0"), tunnel.routes)
        assertEquals(listOf("10.20.0.0/16"), tunnel.excludedRoutes)
        // Only the set of lines is compared, so their order in the file doesn't matter: one block
        // rule and one direct rule.
        val rulesFile = File(app.filesDir, "domain_rules.txt").readText()
        assertEquals(setOf("block ads.example", "direct news.example"), rulesFile.lines().toSet())
        // Notification id 1 must have been posted, and on the tyoreach_vpn channel.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("tyoreach_vpn", posted.channelId)
        // At least one PROXY log entry whose host text contains "/syd " must have been appended.
        assertTrue(VpnStateHolder.logEntries.value.any { it.verb == "PROXY" && it.host.contains("/syd ") })

        // A press while connected sends one more command, and runSentCommands delivers it to the
        // same controller.
        main.findViewById<View>(R.id.powerButton).performClick()
        runSentCommands()
        Host.waitFor("disconnected") { main.text(R.id.connStatusText) == "Disconnected" }
        assertFalse(TYOVpnService.isRunning)
    }

    @Test
    fun serviceRefusesToStartWithoutSavedKey() {
        // This removes the key that signIn saved.
        Prefs.clear(app)
        // The service is only started after getApiKey reads null.
        Host.waitFor("cleared") { Prefs.getApiKey(app) == null }
        // Sends START to the service directly, without going through the screen, so the check
        // tested here is the service's own.
        app.startForegroundService(Intent(app, TYOVpnService::class.java).setAction("au.com.dalvetra.reach.START"))
        runSentCommands()
        assertFalse(TYOVpnService.isRunning)
        // first() is the newest entry, since appendLog puts new entries at the front (see
        // logKeepsTheNewest200First), and it must be an ERROR.
        assertEquals("ERROR", VpnStateHolder.logEntries.value.first().verb)
    }

    @Test
    fun homeLoadsAccountAndPolicyAndPolicyRestartsRunningTunnel() {
        // Marks a tunnel as already running, so that when Home loads the policy it should restart
        // the tunnel.
        VpnStateHolder.isRunning.value = true
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val (main, _) = home(screen)
        assertEquals("AU", main.text(R.id.gatewayValue))
        assertEquals(View.GONE, main.findViewById<View>(R.id.restrictedBanner).visibility)
        // The loaded policy gives a limit of 5, one cloud block rule, one user direct rule, and
        // access rules text that mentions the excluded range.
        assertEquals(5, Prefs.getRuleLimit(app))
        assertEquals(listOf(DomainRule("ads.example", DomainAction.BLOCK)), Prefs.getCloudRules(app))
        assertEquals(listOf(DomainRule("news.example", DomainAction.DIRECT)), Prefs.getDomainRules(app))
        assertTrue(Prefs.getAccessRules(app)!!.contains("10.20.0.0/16"))
        // peekNextStartedService looks at the queue without removing anything; a START action
        // there is the restart of the running tunnel.
        Host.waitFor("restart") { shadowOf(app).peekNextStartedService()?.action == "au.com.dalvetra.reach.START" }

        // Back on Home, the same policy is fetched again and leaves the running tunnel alone.
        while (shadowOf(app).nextStartedService != null) Unit
        // Clearing the limit lets the next wait tell when the policy has been fetched again.
        Prefs.setRuleLimit(app, null)
        screen.pause().resume()
        Host.waitFor("policy again") { Prefs.getRuleLimit(app) == 5 }
        // Fetching an identical policy again must not send another START.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun accountWithNoRulesOfItsOwnShowsItsGatewayAndTheWhitelistBanner() {
        // Signs in as a second account, whose policy the assertions below show as a whitelist with
        // no domain rules.
        val session = runBlocking { AuthRepository().loginWithPassword("corp@example.com", "approve me") }
        Prefs.saveSession(app, session.apiKey, session.jwt)
        // A saved local rule that the fetched policy must wipe, as the empty list below checks.
        Prefs.setDomainRules(app, listOf(DomainRule("gone.example", DomainAction.DIRECT)))
        val (main, _) = home()
        Host.waitFor("access rules") { Prefs.getAccessRules(app) != null }
        assertTrue(Prefs.getAccessRules(app)!!.contains("whitelist"))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.restrictedBanner).visibility)
        assertEquals(emptyList<DomainRule>(), Prefs.getDomainRules(app))
        assertEquals("AU", main.text(R.id.gatewayValue))
    }

    @Test
    fun homeRowsOpenTheirDialogsScreensAndTabs() {
        val (main, home) = home()
        main.findViewById<View>(R.id.gatewayCard).performClick()
        // Position 1 is the second gateway: JP, with id 2 and a URL ending in /tyo.
        dialog().listView.performItemClick(null, 1, 1); idle()
        assertEquals("JP", main.text(R.id.gatewayValue))
        assertEquals(2, Prefs.getSelectedGatewayId(app))
        assertTrue(Prefs.getGatewayUrl(app)!!.endsWith("/tyo"))

        main.findViewById<View>(R.id.modeRow).performClick()
        // Position 1 of the mode list is Direct.
        dialog().listView.performItemClick(null, 1, 1); idle()
        assertEquals("Direct", main.text(R.id.modeValue))

        main.findViewById<View>(R.id.connModeRow).performClick()
        // Position 2 of the connection-mode list is saved as "disguise" and shown as Disguise.
        dialog().listView.performItemClick(null, 2, 2); idle()
        assertEquals("disguise", Prefs.getConnMode(app))
        assertEquals("Disguise", main.text(R.id.connModeValue))

        // No network country is set here, so the China row stays hidden; the next test sets "cn".
        assertEquals(View.GONE, main.findViewById<View>(R.id.chinaModeRow).visibility)
        main.findViewById<View>(R.id.appRoutingRow).performClick()
        // Host.nextStarted pops the activity that the last click started.
        assertEquals(AppRoutingActivity::class.java.name, Host.nextStarted(main).component!!.className)
        main.findViewById<View>(R.id.rulesRow).performClick()
        assertEquals(RulesActivity::class.java.name, Host.nextStarted(main).component!!.className)
        main.findViewById<View>(R.id.checkIpRow).performClick()
        // Check IP starts an intent carrying a URL rather than opening a screen of the app.
        assertEquals("https://myip.example", Host.nextStarted(main).dataString)
        main.findViewById<View>(R.id.devicesRow).performClick(); idle()
        // Devices opens as a fragment tagged "devices" inside MainActivity, not as a new activity.
        assertTrue(main.supportFragmentManager.findFragmentByTag("devices")!!.isVisible)
        home.openActivityTab(); idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("activity")!!.isVisible)
    }

    @Test
    fun chinaDirectRowShowsOnlyInChinaAndSavesTheChoice() {
        // A network country of "cn" is what makes the China row visible.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("cn")
        val (main, _) = home()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.chinaModeRow).visibility)
        main.findViewById<View>(R.id.chinaModeRow).performClick()
        // Item 1 of the dialog turns China direct on.
        dialog().listView.performItemClick(null, 1, 1); idle()
        assertTrue(Prefs.getChinaDirect(app))
        assertEquals("On", main.text(R.id.chinaModeValue))
    }

    @Test
    fun gatewaysTabListsMarksAndSavesThePickAndRestartsRunningTunnel() {
        val (main, _) = home()
        main.switchToTab(R.id.nav_gateways); idle()
        val list = main.findViewById<android.view.ViewGroup>(R.id.gatewayListContainer)
        // The container holds other views as well, so only children that contain a gwName view
        // count as gateway rows.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.gwName) != null }
        assertEquals(listOf("AU", "JP"), rows.map { it.findViewById<TextView>(R.id.gwName).text.toString() })
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.gwCheck).visibility)
        // Row 0, AU, is the checked row, and its ping label reads Default.
        assertEquals("Default", rows[0].findViewById<TextView>(R.id.gwPing).text.toString())

        VpnStateHolder.isRunning.value = true
        // Drains any earlier service intents, so the next START seen comes from this click.
        while (shadowOf(app).nextStartedService != null) Unit
        rows[1].performClick()
        assertEquals(2, Prefs.getSelectedGatewayId(app))
        assertEquals("JP", Prefs.getGatewayRegion(app))
        // Picking a gateway while the tunnel runs sends START to restart it.
        assertEquals("au.com.dalvetra.reach.START", shadowOf(app).nextStartedService.action)
        // The rows are read again from the container, so the check and badge are compared after
        // the click has redrawn them.
        val redrawn = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.gwName) != null }
        assertEquals(View.VISIBLE, redrawn[1].findViewById<View>(R.id.gwCheck).visibility)
        // The BEST badge stays on AU after JP is picked.
        assertEquals("BEST", redrawn[0].findViewById<TextView>(R.id.gwBadge).text.toString())
    }

    @Test
    fun rulesScreenChipsSwitchesRowsAndLabels() {
        Prefs.setDomainRules(app, listOf(DomainRule("a.example", DomainAction.DIRECT)))
        val rules = Robolectric.buildActivity(RulesActivity::class.java).setup().get()
        // One saved rule shows as a count of 1; with no split apps saved, the app routing label
        // reads all apps.
        assertEquals("Domain rules: 1", rules.text(R.id.domainRulesValue))
        assertEquals("App routing: all apps", rules.text(R.id.appRoutingValue))
        rules.findViewById<View>(R.id.modeChipGlobal).performClick()
        // A chip shows it is selected only by text colour: tyo_accent when selected, tyo_muted
        // when not.
        assertEquals(app.getColor(R.color.tyo_accent), rules.findViewById<TextView>(R.id.modeChipGlobal).currentTextColor)
        assertEquals(app.getColor(R.color.tyo_muted), rules.findViewById<TextView>(R.id.modeChipRules).currentTextColor)

        VpnStateHolder.isRunning.value = true
        // With the tunnel running, turning China direct on saves it, shows the fallback row and
        // sends START.
        rules.findViewById<Switch>(R.id.chinaDirectSwitch).performClick()
        assertTrue(Prefs.getChinaDirect(app))
        assertEquals(View.VISIBLE, rules.findViewById<View>(R.id.directFallbackRow).visibility)
        assertEquals("au.com.dalvetra.reach.START", shadowOf(app).nextStartedService.action)
        rules.findViewById<Switch>(R.id.directFallbackSwitch).performClick()
        // One click turns the fallback switch off, so it must start on.
        assertFalse(Prefs.getDirectFallback(app))

        rules.findViewById<View>(R.id.domainRulesRow).performClick()
        assertEquals(DomainRulesActivity::class.java.name, Host.nextStarted(rules).component!!.className)
        rules.findViewById<View>(R.id.appRoutingRow).performClick()
        assertEquals(AppRoutingActivity::class.java.name, Host.nextStarted(rules).component!!.className)
    }

    @Test
    fun domainRulesAddReplaceDeleteRefuseAndEnforceTheLimit() {
        // A limit of 2 lets the limit case be reached with just two rules.
        Prefs.setRuleLimit(app, 2)
        val controller = Robolectric.buildActivity(DomainRulesActivity::class.java).setup()
        val screen = controller.get()
        val input = screen.findViewById<TextView>(R.id.domainInput)
        val spinner = screen.findViewById<Spinner>(R.id.actionSpinner)
        val add = screen.findViewById<View>(R.id.addRuleButton)
        // Reads back the rules the server holds for this user, as "action host" strings.
        fun uploaded() = runBlocking { AuthRepository().fetchUsage(Prefs.getJwt(app)!!) }.userRules.map { "${it.action} ${it.host}" }

        // Text that isn't a domain is refused with a toast and saves nothing.
        input.text = "not a domain"; add.performClick()
        assertEquals("Enter a valid domain (e.g. example.com)", ShadowToast.getTextOfLatestToast())
        // Scheme, case, port and path are stripped, leaving shop.example; spinner position 2 is
        // block.
        input.text = "HTTPS://Shop.Example:443/cart"; spinner.setSelection(2); add.performClick()
        assertEquals(listOf(DomainRule("shop.example", DomainAction.BLOCK)), Prefs.getDomainRules(app))
        // The rules are uploaded off the main thread, so the result has to be polled.
        Host.waitFor("upload") { uploaded() == listOf("block shop.example") }
        // Adding a host that is already saved replaces its action instead of adding a second rule.
        input.text = "shop.example"; spinner.setSelection(0); add.performClick()
        assertEquals(listOf(DomainRule("shop.example", DomainAction.DIRECT)), Prefs.getDomainRules(app))

        // The second rule reaches the limit of 2, so Add is disabled and the label turns into the
        // upgrade prompt.
        input.text = "b.example"; add.performClick()
        assertFalse(add.isEnabled)
        assertEquals("2 / 2 rules — upgrade for unlimited", screen.text(R.id.ruleLimitLabel))
        Host.waitFor("upload") { uploaded() == listOf("direct b.example", "direct shop.example") }

        val list = screen.findViewById<ListView>(R.id.rulesList)
        // Row 0 is b.example, since only shop.example remains after it is deleted; going below the
        // limit turns Add back on.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.ruleDelete).performClick()
        assertEquals(listOf(DomainRule("shop.example", DomainAction.DIRECT)), Prefs.getDomainRules(app))
        assertTrue(add.isEnabled)

        VpnStateHolder.isRunning.value = true
        // Closing the screen while the tunnel runs sends START, so the changed rules take effect.
        controller.destroy()
        assertEquals("au.com.dalvetra.reach.START", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun appRoutingListsLauncherAppsFiltersTogglesAndRestartsOnClose() {
        // Each app gets a MAIN/LAUNCHER activity because the screen lists launcher apps.
        for ((pkg, label) in listOf("org.example.mail" to "Mail", "org.example.maps" to "Maps", "org.example.chess" to "Chess")) {
            val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = ApplicationInfo.FLAG_INSTALLED }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
            val component = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val controller = Robolectric.buildActivity(AppRoutingActivity::class.java).setup()
        val screen = controller.get()
        val list = screen.findViewById<ListView>(R.id.appList)
        // The list is filled in the background; the adapter appears once loading is done.
        Host.waitFor("apps") { list.adapter != null }
        fun labels() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as AppEntry).label }
        // The apps are listed sorted by label, even though they were installed in another order.
        assertEquals(listOf("Chess", "Mail", "Maps"), labels())
        // In the starting mode (all apps, as the rules screen labels it) the list is disabled.
        assertFalse(list.isEnabled)

        screen.findViewById<View>(R.id.modeExclude).performClick()
        assertEquals("exclude", Prefs.getSplitMode(app))
        // Filtering on "ma" keeps Mail and Maps; position 1 of the filtered list is Maps.
        screen.findViewById<TextView>(R.id.searchBox).text = "ma"
        assertEquals(listOf("Mail", "Maps"), labels())
        list.adapter.getView(1, null, list).performClick()
        assertEquals(setOf("org.example.maps"), Prefs.getSplitApps(app))

        VpnStateHolder.isRunning.value = true
        // Closing the screen while the tunnel runs sends START, as on the domain rules screen.
        controller.destroy()
        assertEquals("au.com.dalvetra.reach.START", shadowOf(app).nextStartedService.action)
    }
}
