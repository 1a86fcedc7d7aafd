package au.com.dalvetra.reach;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

// Credentials and runtime settings, kept in encrypted shared preferences.
public final class Prefs {
    private static final String FILE = "tyoreach_prefs";
    public static final Prefs INSTANCE = new Prefs();

    private Prefs() {}

    /**
     * Every accessor opens the file through this method, and the instance keeps no handle between
     * calls, so each getter or setter repeats the key step below.
     */
    private SharedPreferences prefs(Context ctx) {
        D.d_2 keyBuilder = new D.d_2(ctx);
        keyBuilder.g();
        return u0.b_2.a(ctx, FILE, keyBuilder.c());
    }

    public final String getApiKey(Context ctx)  { return prefs(ctx).getString("api_key", null); }
    public final String getJwt(Context ctx)     { return prefs(ctx).getString("jwt", null); }
    /**
     * On the first read this creates a random UUID and stores it. commit() writes it synchronously
     * before the value is returned, so later reads in this process get the same id.
     */
    public final String getDeviceId(Context ctx) {
        String d = prefs(ctx).getString("device_id", null);
        if (d == null) {
            d = UUID.randomUUID().toString();
            prefs(ctx).edit().putString("device_id", d).commit();
        }
        return d;
    }

    public final void setDeviceId(Context ctx, String id) {
        prefs(ctx).edit().putString("device_id", id).commit();
    }

    /**
     * Both keys are written in one edit, so they are stored together. commit() blocks until the
     * write finishes.
     */
    public final void saveSession(Context ctx, String apiKey, String jwt) {
        prefs(ctx).edit().putString("api_key", apiKey).putString("jwt", jwt).commit();
    }

    /**
     * This also removes device_id, so the next getDeviceId call creates a new id. apply() is
     * asynchronous.
     */
    public final void clear(Context ctx) {
        prefs(ctx).edit().clear().apply();
    }

    // ── Region / mode ──────────────────────────────────────────────────────────

    public final String getGatewayRegion(Context ctx) {
        String v = prefs(ctx).getString("gateway_region", "");
        // Never returns null. An unset region reads as "".
        return v != null ? v : "";
    }

    public final void setGatewayRegion(Context ctx, String region) {
        // A null region is stored as "", which readers treat the same as unset.
        prefs(ctx).edit().putString("gateway_region", region != null ? region.trim() : "").apply();
    }

    public final String getConnMode(Context ctx) {
        String v = prefs(ctx).getString("conn_mode", "");
        return v != null ? v : "";
    }

    /**
     * Stored untrimmed. An empty mode counts as unset in effectiveConnMode.
     */
    public final void setConnMode(Context ctx, String mode) {
        prefs(ctx).edit().putString("conn_mode", mode).apply();
    }

    // China direct routing toggle
    public final boolean getChinaDirect(Context ctx) {
        return prefs(ctx).getBoolean("china_direct", false);
    }

    public final void setChinaDirect(Context ctx, boolean enabled) {
        prefs(ctx).edit().putBoolean("china_direct", enabled).apply();
    }

    /**
     * Checks the network country, then the SIM country, then the default locale, and the first
     * match returns true. Without a telephony service only the locale is checked. Empty country
     * codes never match.
     */
    public final boolean isRestrictedRegion(Context ctx) {
        Object service = ctx.getSystemService(Context.TELEPHONY_SERVICE);
        android.telephony.TelephonyManager tm =
            service instanceof android.telephony.TelephonyManager
            ? (android.telephony.TelephonyManager) service
            : null;
        java.util.Set<String> restricted = new java.util.HashSet<>(java.util.Arrays.asList("cn", "ir", "ru"));
        String net = tm != null ? tm.getNetworkCountryIso() : null;
        // Lowercasing with Locale.ROOT keeps the result independent of the device language, so a
        // Turkish locale cannot change how "I" is lowercased.
        if (net != null && restricted.contains(net.toLowerCase(Locale.ROOT))) return true;
        String sim = tm != null ? tm.getSimCountryIso() : null;
        if (sim != null && restricted.contains(sim.toLowerCase(Locale.ROOT))) return true;
        String loc = java.util.Locale.getDefault().getCountry();
        return loc != null && restricted.contains(loc.toLowerCase(Locale.ROOT));
    }

    /** Split-tunnelling mode; defaults to "off". */
    public final String getSplitMode(Context ctx) {
        String v = prefs(ctx).getString("split_mode", "off");
        return v != null ? v : "off";
    }

    public final void setSplitMode(Context ctx, String mode) {
        prefs(ctx).edit().putString("split_mode", mode).apply();
    }

    /** Selected package names for split tunnelling. */
    public final java.util.Set<String> getSplitApps(Context ctx) {
        java.util.Set<String> apps = prefs(ctx).getStringSet("split_apps", java.util.Collections.emptySet());
        // Returns a copy because the set from getStringSet must not be modified. The empty
        // fallback cannot be modified either.
        return apps != null ? new java.util.LinkedHashSet<>(apps) : java.util.Collections.emptySet();
    }

    public final void setSplitApps(Context ctx, java.util.Set<String> packages) {
        // Copies the argument. A null set throws.
        prefs(ctx).edit().putStringSet("split_apps", new java.util.HashSet<>(packages)).apply();
    }

    // ── Device-held domain rules ───────────────────────────────────────────────

    /** Stored as "<action key> <domain>" strings. */
    public final java.util.List<DomainRule> getDomainRules(Context ctx) {
        java.util.Set<String> pairs = prefs(ctx).getStringSet("domain_rules", java.util.Collections.emptySet());
        java.util.List<DomainRule> out = new java.util.ArrayList<>();
        for (String p : pairs) {
            String[] parts = p.split(" ", 2);
            if (parts.length == 2) {
                DomainAction action = DomainAction.Companion.fromKey(parts[0]);
                if (action != null) out.add(new DomainRule(parts[1], action));
            }
        }
        // Sorted by domain because the stored set has no order.
        out.sort((a, b) -> a.getDomain().compareTo(b.getDomain()));
        return out;
    }

    public final void setDomainRules(Context ctx, java.util.List<DomainRule> rules) {
        java.util.Set<String> pairs = new java.util.HashSet<>();
        java.util.Set<String> domains = new java.util.HashSet<>();
        for (DomainRule r : rules) {
            // The first rule for each domain wins. Given [(a.com, A), (a.com, B)], only A is
            // stored.
            if (domains.add(r.getDomain())) {
                pairs.add(r.getAction().getKey() + " " + r.getDomain());
            }
        }
        prefs(ctx).edit().putStringSet("domain_rules", pairs).apply();
    }

    // ── Cloud rules ───────────────────────────────────────────────────────────

    public final java.util.List<DomainRule> getCloudRules(Context ctx) {
        java.util.Set<String> pairs = prefs(ctx).getStringSet("cloud_rules", java.util.Collections.emptySet());
        java.util.List<DomainRule> out = new java.util.ArrayList<>();
        for (String p : pairs) {
            String[] parts = p.split(" ", 2);
            if (parts.length == 2) {
                DomainAction action = DomainAction.Companion.fromKey(parts[0]);
                if (action != null) out.add(new DomainRule(parts[1], action));
            }
        }
        // Unlike getDomainRules, this list is not sorted, so its order follows the set's iteration
        // order.
        return out;
    }

    public final void setCloudRules(Context ctx, java.util.List<DomainRule> rules) {
        java.util.Set<String> pairs = new java.util.HashSet<>();
        // No per-domain dedupe. One domain with two actions keeps both entries, and only identical
        // pairs collapse.
        for (DomainRule r : rules) pairs.add(r.getAction().getKey() + " " + r.getDomain());
        prefs(ctx).edit().putStringSet("cloud_rules", pairs).apply();
    }

    public final boolean getIsCorporate(Context ctx) {
        return prefs(ctx).getBoolean("is_corporate", false);
    }

    public final void setIsCorporate(Context ctx, boolean isCorporate) {
        prefs(ctx).edit().putBoolean("is_corporate", isCorporate).apply();
    }

    // ── Policy, access rules and limits ───────────────────────────────────────

    /** Policy gateway value; null when unset or blank. */
    public final String getPolicyGateway(Context ctx) {
        String v = prefs(ctx).getString("policy_gateway", null);
        // Values are stored trimmed, and blank reads as null.
        return (v == null || v.trim().isEmpty()) ? null : v;
    }
    public final void setPolicyGateway(Context ctx, String value) {
        prefs(ctx).edit().putString("policy_gateway", value != null ? value.trim() : null).apply();
    }

    /** Access-rules JSON; null if unset. */
    public final String getAccessRules(Context ctx) {
        return prefs(ctx).getString("access_rules", null);
    }
    public final void setAccessRules(Context ctx, String json) {
        // A null value is stored as "[]", so the getter then returns "[]" rather than null.
        prefs(ctx).edit().putString("access_rules", json != null ? json.trim() : "[]").apply();
    }

    /** Rule cap; null when unset. */
    public final Integer getRuleLimit(Context ctx) {
        int v = prefs(ctx).getInt("rule_limit", -1);
        // -1 marks unset. Any negative stored value also reads as null.
        return v < 0 ? null : v;
    }
    public final void setRuleLimit(Context ctx, Integer limit) {
        prefs(ctx).edit().putInt("rule_limit", limit != null ? limit : -1).apply();
    }

    /** True once the user has accepted the VPN notice. */
    public final boolean isVpnNoticeAccepted(Context ctx) {
        return prefs(ctx).getBoolean("vpn_notice_accepted", false);
    }
    public final void setVpnNoticeAccepted(Context ctx) {
        prefs(ctx).edit().putBoolean("vpn_notice_accepted", true).apply();
    }

    // ── Gateway selector ──────────────────────────────────────────────────────

    /** Id of the selected gateway; 0 when none is chosen. */
    public final int getSelectedGatewayId(Context ctx) {
        return prefs(ctx).getInt("selected_gateway_id", 0);
    }
    public final void setSelectedGatewayId(Context ctx, int id) {
        prefs(ctx).edit().putInt("selected_gateway_id", id).apply();
    }

    // Gateway preference
    public final String getGatewayUrl(Context ctx) {
        return prefs(ctx).getString("gateway_url", null);
    }

    public final void setGatewayUrl(Context ctx, String url) {
        // A null url throws here, unlike the neighbouring setters.
        prefs(ctx).edit().putString("gateway_url", url.trim()).apply();
    }

    public final String getGatewayProtocol(Context ctx) {
        return prefs(ctx).getString("gateway_protocol", null);
    }

    public final void setGatewayProtocol(Context ctx, String protocol) {
        // A null value is stored as "", so the getter then returns "" rather than null.
        prefs(ctx).edit().putString("gateway_protocol", protocol != null ? protocol.trim() : "").apply();
    }

    public final String getGatewayWsPath(Context ctx) {
        return prefs(ctx).getString("gateway_ws_path", null);
    }

    public final void setGatewayWsPath(Context ctx, String wsPath) {
        // A null value is stored as "", so the getter then returns "" rather than null.
        prefs(ctx).edit().putString("gateway_ws_path", wsPath != null ? wsPath.trim() : "").apply();
    }

    // Direct fallback toggle; defaults to true.
    public final boolean getDirectFallback(Context ctx) {
        return prefs(ctx).getBoolean("direct_fallback", true);
    }

    public final void setDirectFallback(Context ctx, boolean enabled) {
        prefs(ctx).edit().putBoolean("direct_fallback", enabled).apply();
    }

    /**
     * Effective connection mode. An explicit {@code connMode} always wins; when
     * unset, restricted regions get "disguise" and the rest "auto".
     */
    public final String effectiveConnMode(Context ctx) {
        String m = getConnMode(ctx);
        // An empty mode counts as unset. The region check runs only in that case.
        if (m != null && !m.isEmpty()) return m;
        return isRestrictedRegion(ctx) ? "disguise" : "auto";
    }
}
