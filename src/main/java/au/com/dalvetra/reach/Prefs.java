/*
 * Stores the app's session credentials, device id, connection and routing settings, split-tunnel
 * apps and domain rules in one encrypted SharedPreferences file, and derives the effective
 * connection mode. Every stored value is read or written through prefs(), which builds an
 * AES-256-GCM master key and opens EncryptedSharedPreferences with AES-256-SIV for keys and
 * AES-256-GCM for values. Getters supply a default when a key is absent. Setters normalise input
 * before writing, for example by trimming, turning null into "" or "[]", or turning a null limit
 * into -1. Domain and cloud rules are kept as string sets of "<action key> <domain>" entries and
 * parsed back into DomainRule objects. clear() wipes every key at once.
 */
package au.com.dalvetra.reach;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

import java.util.Locale;
import java.util.UUID;

// Credentials and runtime settings, kept in encrypted shared preferences.
public final class Prefs {
    /**
     * Name of the single file that holds every key below; a different name would make prefs() open
     * an empty store and lose the saved session and device id.
     */
    private static final String FILE = "tyoreach_prefs";
    /**
     * All methods are static, so this instance carries no state of its own.
     */
    public static final Prefs INSTANCE = new Prefs();

    private Prefs() {}

    /**
     * Reopens the store on each call instead of caching it, so every getter and setter pays for
     * building the master key and the encrypted preferences.
     */
    private static SharedPreferences prefs(Context ctx) {
        try {
            MasterKey.Builder keyBuilder = new MasterKey.Builder(ctx);
            keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            return EncryptedSharedPreferences.create(ctx, FILE, keyBuilder.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            // Keystore or file errors surface as an unchecked IllegalStateException, so any getter
            // or setter here can throw it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null until saveSession() has stored a session, and again after clear().
     */
    public static String getApiKey(Context ctx)  { return prefs(ctx).getString("api_key", null); }
    public static String getJwt(Context ctx)     { return prefs(ctx).getString("jwt", null); }
    /**
     * Lazily creates the id: the first read with no stored value generates a random UUID and
     * persists it, and later calls return that same string.
     */
    public static String getDeviceId(Context ctx) {
        String d = prefs(ctx).getString("device_id", null);
        if (d == null) {
            d = UUID.randomUUID().toString();
            // commit() writes synchronously, so the new id is on disk before it is returned.
            prefs(ctx).edit().putString("device_id", d).commit();
        }
        return d;
    }

    /**
     * Overwrites any generated id; the next getDeviceId() returns this value.
     */
    public static void setDeviceId(Context ctx, String id) {
        prefs(ctx).edit().putString("device_id", id).commit();
    }

    public static void saveSession(Context ctx, String apiKey, String jwt) {
        // Both values go through one editor and one synchronous commit, so the API key and the JWT
        // are written together.
        prefs(ctx).edit().putString("api_key", apiKey).putString("jwt", jwt).commit();
    }

    /**
     * Removes every key in the file, not only the session. Rules, region, the VPN notice flag and
     * the device id all revert to their getter defaults, and getDeviceId() will then generate a
     * new id; apply() writes asynchronously.
     */
    public static void clear(Context ctx) {
        prefs(ctx).edit().clear().apply();
    }

    // ── Region / mode ──────────────────────────────────────────────────────────

    public static String getGatewayRegion(Context ctx) {
        // An empty string means no region has been set.
        String v = prefs(ctx).getString("gateway_region", "");
        return v != null ? v : "";
    }

    public static void setGatewayRegion(Context ctx, String region) {
        // A null region is stored as "", which reads back as unset.
        prefs(ctx).edit().putString("gateway_region", region != null ? region.trim() : "").apply();
    }

    public static String getConnMode(Context ctx) {
        // "" means no explicit mode, which makes effectiveConnMode() fall back to a region-based
        // choice.
        String v = prefs(ctx).getString("conn_mode", "");
        return v != null ? v : "";
    }

    public static void setConnMode(Context ctx, String mode) {
        prefs(ctx).edit().putString("conn_mode", mode).apply();
    }

    // China direct routing toggle
    public static boolean getChinaDirect(Context ctx) {
        return prefs(ctx).getBoolean("china_direct", false);
    }

    public static void setChinaDirect(Context ctx, boolean enabled) {
        prefs(ctx).edit().putBoolean("china_direct", enabled).apply();
    }

    /**
     * Checks three country sources in order and returns on the first match: the network country,
     * then the SIM country, then the default locale's country, each lower-cased and compared with
     * cn, ir and ru. For example, network "us" with SIM "CN" returns true at the SIM check. No
     * stored preference is read.
     */
    public static boolean isRestrictedRegion(Context ctx) {
        Object service = ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // If the service is missing or of another type, tm stays null and only the locale check
        // can match.
        android.telephony.TelephonyManager tm =
            service instanceof android.telephony.TelephonyManager
            ? (android.telephony.TelephonyManager) service
            : null;
        java.util.Set<String> restricted = new java.util.HashSet<>(java.util.Arrays.asList("cn", "ir", "ru"));
        String net = tm != null ? tm.getNetworkCountryIso() : null;
        if (net != null && restricted.contains(net.toLowerCase(Locale.ROOT))) return true;
        String sim = tm != null ? tm.getSimCountryIso() : null;
        if (sim != null && restricted.contains(sim.toLowerCase(Locale.ROOT))) return true;
        String loc = java.util.Locale.getDefault().getCountry();
        return loc != null && restricted.contains(loc.toLowerCase(Locale.ROOT));
    }

    /** Split-tunnelling mode; defaults to "off". */
    public static String getSplitMode(Context ctx) {
        String v = prefs(ctx).getString("split_mode", "off");
        return v != null ? v : "off";
    }

    public static void setSplitMode(Context ctx, String mode) {
        prefs(ctx).edit().putString("split_mode", mode).apply();
    }

    /** Selected package names for split tunnelling. */
    public static java.util.Set<String> getSplitApps(Context ctx) {
        // The result is copied into a LinkedHashSet so callers can modify it without touching the
        // set held by SharedPreferences.
        java.util.Set<String> apps = prefs(ctx).getStringSet("split_apps", java.util.Collections.emptySet());
        return apps != null ? new java.util.LinkedHashSet<>(apps) : java.util.Collections.emptySet();
    }

    public static void setSplitApps(Context ctx, java.util.Set<String> packages) {
        // Stored as a HashSet copy, so insertion order is not kept across a round trip; packages
        // must be non-null.
        prefs(ctx).edit().putStringSet("split_apps", new java.util.HashSet<>(packages)).apply();
    }

    // ── Device-held domain rules ───────────────────────────────────────────────

    /** Stored as "<action key> <domain>" strings. */
    public static java.util.List<DomainRule> getDomainRules(Context ctx) {
        // Entries that fail to parse are skipped rather than reported, so the result can hold
        // fewer rules than were stored.
        java.util.Set<String> pairs = prefs(ctx).getStringSet("domain_rules", java.util.Collections.emptySet());
        java.util.List<DomainRule> out = new java.util.ArrayList<>();
        for (String p : pairs) {
            // The split happens only at the first space, so the domain keeps any later spaces. An
            // entry with no space, or whose key makes fromKey() return null, is dropped.
            String[] parts = p.split(" ", 2);
            if (parts.length == 2) {
                DomainAction action = DomainAction.Companion.fromKey(parts[0]);
                if (action != null) out.add(new DomainRule(parts[1], action));
            }
        }
        // String.compareTo is case-sensitive, so "B.com" sorts before "a.com"; sorting gives a
        // stable order that the stored set lacks.
        out.sort((a, b) -> a.getDomain().compareTo(b.getDomain()));
        return out;
    }

    public static void setDomainRules(Context ctx, java.util.List<DomainRule> rules) {
        java.util.Set<String> pairs = new java.util.HashSet<>();
        java.util.Set<String> domains = new java.util.HashSet<>();
        for (DomainRule r : rules) {
            // Keeps one entry per domain, and the first rule listed for a domain wins: for
            // [(a.com, X), (a.com, Y)] only X's pair is stored.
            if (domains.add(r.getDomain())) {
                pairs.add(r.getAction().getKey() + " " + r.getDomain());
            }
        }
        // Replaces the whole stored set rather than merging with it.
        prefs(ctx).edit().putStringSet("domain_rules", pairs).apply();
    }

    // ── Cloud rules ───────────────────────────────────────────────────────────

    public static java.util.List<DomainRule> getCloudRules(Context ctx) {
        // Uses the same format and parsing as the domain rules, but the list is not sorted, so its
        // order follows the stored set's iteration order.
        java.util.Set<String> pairs = prefs(ctx).getStringSet("cloud_rules", java.util.Collections.emptySet());
        java.util.List<DomainRule> out = new java.util.ArrayList<>();
        for (String p : pairs) {
            String[] parts = p.split(" ", 2);
            if (parts.length == 2) {
                DomainAction action = DomainAction.Companion.fromKey(parts[0]);
                if (action != null) out.add(new DomainRule(parts[1], action));
            }
        }
        return out;
    }

    public static void setCloudRules(Context ctx, java.util.List<DomainRule> rules) {
        java.util.Set<String> pairs = new java.util.HashSet<>();
        // Domains are not deduplicated here: one domain with two actions is stored as two entries,
        // and only identical pairs collapse in the set.
        for (DomainRule r : rules) pairs.add(r.getAction().getKey() + " " + r.getDomain());
        prefs(ctx).edit().putStringSet("cloud_rules", pairs).apply();
    }

    public static boolean getIsCorporate(Context ctx) {
        return prefs(ctx).getBoolean("is_corporate", false);
    }

    public static void setIsCorporate(Context ctx, boolean isCorporate) {
        prefs(ctx).edit().putBoolean("is_corporate", isCorporate).apply();
    }

    // ── Policy, access rules and limits ───────────────────────────────────────

    /** Policy gateway value; null when unset or blank. */
    public static String getPolicyGateway(Context ctx) {
        String v = prefs(ctx).getString("policy_gateway", null);
        // A blank value reads as null. A non-blank value is returned as stored, and the setter has
        // already trimmed it.
        return (v == null || v.trim().isEmpty()) ? null : v;
    }
    public static void setPolicyGateway(Context ctx, String value) {
        // A whitespace-only value is trimmed to "" and so reads back as null.
        prefs(ctx).edit().putString("policy_gateway", value != null ? value.trim() : null).apply();
    }

    /** Access-rules JSON; null if unset. */
    public static String getAccessRules(Context ctx) {
        return prefs(ctx).getString("access_rules", null);
    }
    public static void setAccessRules(Context ctx, String json) {
        // A null argument is stored as "[]", so after setAccessRules(null) the getter returns "[]"
        // rather than null.
        prefs(ctx).edit().putString("access_rules", json != null ? json.trim() : "[]").apply();
    }

    /** Rule cap; null when unset. */
    public static Integer getRuleLimit(Context ctx) {
        // -1 marks the limit as unset, and any negative stored value reads back as null:
        // setRuleLimit(-5) followed by this call returns null.
        int v = prefs(ctx).getInt("rule_limit", -1);
        return v < 0 ? null : v;
    }
    public static void setRuleLimit(Context ctx, Integer limit) {
        prefs(ctx).edit().putInt("rule_limit", limit != null ? limit : -1).apply();
    }

    /** True once the user has accepted the VPN notice. */
    public static boolean isVpnNoticeAccepted(Context ctx) {
        // The flag only ever becomes true through the setter below, and only clear() removes it.
        return prefs(ctx).getBoolean("vpn_notice_accepted", false);
    }
    public static void setVpnNoticeAccepted(Context ctx) {
        prefs(ctx).edit().putBoolean("vpn_notice_accepted", true).apply();
    }

    // ── Gateway selector ──────────────────────────────────────────────────────

    /** Id of the selected gateway; 0 when none is chosen. */
    public static int getSelectedGatewayId(Context ctx) {
        // 0 doubles as "none", so a gateway whose id is 0 can't be told apart from no selection.
        return prefs(ctx).getInt("selected_gateway_id", 0);
    }
    public static void setSelectedGatewayId(Context ctx, int id) {
        prefs(ctx).edit().putInt("selected_gateway_id", id).apply();
    }

    // Gateway preference
    public static String getGatewayUrl(Context ctx) {
        return prefs(ctx).getString("gateway_url", null);
    }

    public static void setGatewayUrl(Context ctx, String url) {
        // url must be non-null because it is trimmed unconditionally.
        prefs(ctx).edit().putString("gateway_url", url.trim()).apply();
    }

    public static String getGatewayProtocol(Context ctx) {
        return prefs(ctx).getString("gateway_protocol", null);
    }

    public static void setGatewayProtocol(Context ctx, String protocol) {
        // A null protocol is stored as "", so after a null write the getter returns "" rather than
        // null.
        prefs(ctx).edit().putString("gateway_protocol", protocol != null ? protocol.trim() : "").apply();
    }

    public static String getGatewayWsPath(Context ctx) {
        return prefs(ctx).getString("gateway_ws_path", null);
    }

    public static void setGatewayWsPath(Context ctx, String wsPath) {
        // As with the protocol, null becomes "", which the getter returns instead of null.
        prefs(ctx).edit().putString("gateway_ws_path", wsPath != null ? wsPath.trim() : "").apply();
    }

    // Direct fallback toggle; defaults to true.
    public static boolean getDirectFallback(Context ctx) {
        // An absent key reads as true, so fallback stays on until it is explicitly disabled, and
        // it turns on again after clear().
        return prefs(ctx).getBoolean("direct_fallback", true);
    }

    public static void setDirectFallback(Context ctx, boolean enabled) {
        prefs(ctx).edit().putBoolean("direct_fallback", enabled).apply();
    }

    /**
     * Effective connection mode. An explicit {@code connMode} always wins; when
     * unset, restricted regions get "disguise" and the rest "auto".
     */
    public static String effectiveConnMode(Context ctx) {
        // Example: with connMode "" on a device whose SIM country is "ru", the result is
        // "disguise". Any non-empty stored mode is returned unchanged.
        String m = getConnMode(ctx);
        if (m != null && !m.isEmpty()) return m;
        return isRestrictedRegion(ctx) ? "disguise" : "auto";
    }
}
