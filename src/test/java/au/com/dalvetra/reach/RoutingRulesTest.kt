/*
 * Plain unit tests of the pure helpers that routing and the Home tab rely on: app split rules, the
 * domain rules file, domain normalising, action keys, gateway choice, usage levels, byte
 * formatting and the log cap.
 */
package au.com.dalvetra.reach

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules that routing and the Home tab rest on. */
class RoutingRulesTest {
    @Test
    fun appRulesAlwaysKeepThisAppOutOfTheTunnel() {
        // Allow mode with apps tunnels only those apps. Exclude mode also adds the app's own
        // package. An empty allow list falls back to excluding only the app itself. "Allow" is not
        // treated as "allow", so the mode is matched by exact case.
        assertEquals(AppRules.Allow(setOf("a")), AppRoutingKt.buildAppRules("allow", setOf("a"), "self"))
        assertEquals(AppRules.Exclude(setOf("a", "self")), AppRoutingKt.buildAppRules("exclude", setOf("a"), "self"))
        assertEquals(AppRules.Exclude(setOf("self")), AppRoutingKt.buildAppRules("allow", emptySet(), "self"))
        assertEquals(AppRules.Exclude(setOf("self")), AppRoutingKt.buildAppRules("Allow", setOf("a"), "self"))
    }

    @Test
    fun domainRulesFileHasOneKeyedLinePerRule() {
        val rules = listOf(DomainRule("ads.example", DomainAction.BLOCK), DomainRule("news.example", DomainAction.DIRECT))
        // One "action host" line per rule, joined by newlines with none at the end; no rules gives
        // an empty string.
        assertEquals("block ads.example\ndirect news.example", DomainRoutingKt.buildDomainRulesFile(rules))
        assertEquals("", DomainRoutingKt.buildDomainRulesFile(emptyList()))
    }

    @Test
    fun domainsAreNormalisedOrRefused() {
        // Surrounding space, scheme, case, port, path and query are stripped, and leading and
        // trailing dots are trimmed.
        assertEquals("shop.example", DomainRoutingKt.normalizeDomain("  HTTPS://Shop.Example:8443/cart?x=1 "))
        assertEquals("a.b.example", DomainRoutingKt.normalizeDomain("..a.b.example.."))
        // Refused inputs: empty, blank, a single label, an underscore, an IPv4 address, dots only,
        // and a name over 250 characters.
        for (bad in listOf("", "   ", "localhost", "under_score.example", "10.0.0.1", "...", "x".repeat(250) + ".com")) {
            // The bad input is passed as the assertion message, so a failure names it.
            assertNull(bad, DomainRoutingKt.normalizeDomain(bad))
        }
    }

    @Test
    fun actionKeysMatchExactly() {
        assertEquals(DomainAction.GATEWAY, DomainAction.fromKey("gateway"))
        assertNull(DomainAction.fromKey("Gateway"))
        assertNull(DomainAction.fromKey(null))
    }

    @Test
    fun gatewayPickPrefersSavedThenDefaultThenFirst() {
        val gws = listOf(GatewayInfo(id = 1), GatewayInfo(id = 2, isDefault = true), GatewayInfo(id = 3))
        assertEquals(3, UsageFormat.INSTANCE.pickGateway(gws, 3)!!.id)
        // Saved id 9 is not in the list, so the default, id 2, is chosen; with no default, the
        // first gateway wins.
        assertEquals(2, UsageFormat.INSTANCE.pickGateway(gws, 9)!!.id)
        assertEquals(1, UsageFormat.INSTANCE.pickGateway(gws.map { it.copy(isDefault = false) }, 0)!!.id)
        assertNull(UsageFormat.INSTANCE.pickGateway(emptyList(), 1))
    }

    @Test
    fun usageLevelsAndByteFormats() {
        val f = UsageFormat.INSTANCE
        // WARN starts at 80% of the limit and OVER at 100%; a null limit is always NORMAL.
        assertEquals(UsageFormat.UsageLevel.NORMAL, f.usageLevel(799, 1000))
        assertEquals(UsageFormat.UsageLevel.WARN, f.usageLevel(800, 1000))
        assertEquals(UsageFormat.UsageLevel.OVER, f.usageLevel(1000, 1000))
        assertEquals(UsageFormat.UsageLevel.NORMAL, f.usageLevel(5_000, null))
        // 1,610,612,736 is 1.5 × 1024³, so the units are powers of 1024: 524,288,000 is 500 ×
        // 1024².
        assertEquals("1.5 GB", f.formatBytes(1_610_612_736))
        assertEquals("500 MB", f.formatBytes(524_288_000))
    }

    @Test
    fun logKeepsTheNewest200First() {
        VpnStateHolder.logEntries.value = emptyList()
        repeat(205) { VpnStateHolder.appendLog(LogEntry("t$it", "PROXY", "h$it", "auto", "AU")) }
        val log = VpnStateHolder.logEntries.value
        // 205 entries are appended, and only 200 are kept.
        assertEquals(200, log.size)
        // The newest entry comes first, and the five oldest (h0 to h4) are the ones dropped.
        assertEquals("h204", log.first().host)
        assertEquals("h5", log.last().host)
    }
}
