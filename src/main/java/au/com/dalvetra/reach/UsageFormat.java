/*
 * Stateless formatting helpers for the account and usage screens, reached through INSTANCE. They
 * cover byte sizes, a usage meter and usage level, key masking, a header with a tier label, plan
 * parsing, next-plan lookup and gateway choice. usageLine and usageLevel are built on meterPercent
 * and formatBytes, and header is built on tierLabel. These methods treat a null or zero data limit
 * as having no limit.
 */
package au.com.dalvetra.reach;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class UsageFormat {

    public static final UsageFormat INSTANCE = new UsageFormat();

    /**
     * Bands taken from meterPercent: below 80 is NORMAL, 80 to 99 is WARN, and 100 is OVER.
     */
    public enum UsageLevel {
        NORMAL,
        WARN,
        OVER;

        private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static kotlin.enums.EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

    private UsageFormat() {
    }

    /**
     * Uses binary units: 1.073741824E9 is 1024³ and 1.048576E6 is 1024². From one GiB up it prints
     * one decimal as GB, otherwise whole MB. So 1,610,612,736 bytes gives "1.5 GB", and 5,000,000
     * bytes gives "5 MB" because 4.77 rounds up. Locale.US keeps the decimal point a dot.
     */
    public final String formatBytes(long bytes) {
        double v = (double) bytes;
        return v >= 1.073741824E9d
                ? String.format(Locale.US, "%.1f GB", Arrays.copyOf(new Object[]{Double.valueOf(v / 1.073741824E9d)}, 1))
                : String.format(Locale.US, "%.0f MB", Arrays.copyOf(new Object[]{Double.valueOf(v / 1.048576E6d)}, 1));
    }

    /**
     * An empty list gives an em dash. The first default gateway wins, otherwise the first one;
     * its region is used, then its name, and an em dash if both are blank.
     */
    public final String gatewayRegion(List<GatewayInfo> gateways) {
        if (gateways.isEmpty()) {
            return "\u2014";
        }
        GatewayInfo gateway = null;
        Iterator<GatewayInfo> it = gateways.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            GatewayInfo element = it.next();
            if (element.isDefault()) {
                gateway = element;
                break;
            }
        }
        // Reached only when no gateway is marked default. The list is non-empty here, so
        // firstOrNull gives its first element.
        if (gateway == null) {
            gateway = CollectionsKt.firstOrNull(gateways);
        }
        String region = gateway.getRegion();
        String region2 = region;
        if (region2 != null) {
            if (StringsKt.isBlank(region)) {
                region2 = null;
            }
            if (region2 != null) {
                return region2;
            }
        }
        String name = gateway.getName();
        return name == null || StringsKt.isBlank(name) ? "\u2014" : name;
    }

    /**
     * Names that come out empty once trimmed are dropped. If the joined result is blank, the
     * email is used instead, and "" when that is null.
     */
    public final String header(String username, String remoteDesktopUsername, String email, String keyTier) {
        ArrayList<String> names = (ArrayList<String>) ArraysKt.filterNotNull(new String[]{username, remoteDesktopUsername});
        List<String> parts = new ArrayList<>();
        for (String name : names) {
            String trimmed = StringsKt.trim((CharSequence) name).toString();
            if (trimmed.length() > 0) {
                parts.add(trimmed);
            }
        }
        // Joins the names with single spaces and a limit of -1, so the "..." marker never applies.
        // The header then adds two spaces and the tier, so "Ann" and "Lee" with tier "pro" give
        // "Ann Lee  [Pro]".
        String one = CollectionsKt.joinToString(parts, " ", "", "", -1, "...", null);
        if (StringsKt.isBlank(one)) {
            one = email == null ? "" : email;
        }
        return one + "  [" + tierLabel(keyTier) + ']';
    }

    /**
     * With 8 or fewer characters, the first and last four would cover the whole key, so only dots
     * are shown. Longer keys keep four characters at each end, so "ABCDEFGHIJ" becomes
     * "ABCD-••••-••••-GHIJ".
     */
    public final String maskKey(String key) {
        if (key.length() <= 8) {
            return "••••";
        }
        String prefix = key.substring(0, 4);
        String suffix = key.substring(key.length() - 4);
        return prefix + "-••••-••••-" + suffix;
    }

    public final int meterPercent(long usedBytes, Long dataLimitBytes) {
        if (dataLimitBytes == null || dataLimitBytes.longValue() == 0) {
            return 0;
        }
        // Multiplies by 100 before dividing so the integer division keeps the percentage, then
        // caps it at 100. So 850 used of 1000 gives 85, and 1500 of 1000 gives 100.
        return Math.min(100, (int) ((100 * usedBytes) / dataLimitBytes.longValue()));
    }

    /**
     * Returns the first plan, by ascending sortOrder, whose sortOrder is greater than the
     * current plan's. It returns null when the current plan is last or the list is empty.
     */
    public final Plan nextPlan(List<Plan> plans, String currentName) {
        if (plans.isEmpty()) {
            return null;
        }
        // Sorts a new list by sortOrder. The sort is stable, so plans with equal orders keep their
        // list order.
        Iterable<Plan> sorted = CollectionsKt.sortedWith(plans, new Comparator<Plan>() {
            @Override
            public final int compare(Plan t, Plan t2) {
                return kotlin.comparisons.ComparisonsKt.compareValues(t.getSortOrder(), t2.getSortOrder());
            }
        });
        Plan cur = null;
        for (Plan plan : sorted) {
            if (StringsKt.equals(plan.getName(), currentName, true)) {
                cur = plan;
                break;
            }
        }
        // An unknown current name uses Integer.MIN_VALUE, so the lowest plan is returned. With
        // Free 0, Pro 1 and Max 2, the name "free" (matched without case) gives Pro, "Max" gives
        // null and "Gold" gives Free.
        int curSortOrder = cur != null ? cur.getSortOrder() : Integer.MIN_VALUE;
        for (Plan plan : sorted) {
            if (plan.getSortOrder() > curSortOrder) {
                return plan;
            }
        }
        return null;
    }

    /**
     * Values inside attributes take priority over top-level ones. The name comes from attributes,
     * else from the entry. The sortOrder follows the same order and falls back to 0. Entries whose
     * name is null or blank are skipped, and the rest keep response order.
     */
    public final List<Plan> parsePlans(PlansResponse resp) {
        Iterable<ReachPlanEntry> data = resp.getData();
        List<Plan> plans = new ArrayList<>();
        for (ReachPlanEntry e : data) {
            String name = null;
            String attrName = e.getAttributes() != null ? e.getAttributes().getName() : null;
            if (attrName != null) {
                name = attrName;
            } else if (e.getName() != null) {
                name = e.getName();
            }
            Integer sortOrder = e.getAttributes() != null ? e.getAttributes().getSortOrder() : null;
            if (sortOrder == null) {
                sortOrder = e.getSortOrder() != null ? e.getSortOrder() : 0;
            }
            Plan planOrNull = null;
            if (!(name == null || StringsKt.isBlank(name))) {
                planOrNull = new Plan(name, sortOrder.intValue());
            }
            if (planOrNull != null) {
                plans.add(planOrNull);
            }
        }
        return plans;
    }

    /**
     * preferredId 0 means no preference. Lookup order is exact id, then the first default gateway,
     * then the first. An empty list gives null.
     */
    public final GatewayInfo pickGateway(List<GatewayInfo> gateways, int preferredId) {
        if (gateways.isEmpty()) {
            return null;
        }
        if (preferredId != 0) {
            for (GatewayInfo gatewayInfoByGatewayId : gateways) {
                if (gatewayInfoByGatewayId.getId() == preferredId) {
                    return gatewayInfoByGatewayId;
                }
            }
        }
        for (GatewayInfo gatewayInfoIsDefault : gateways) {
            if (gatewayInfoIsDefault.isDefault()) {
                return gatewayInfoIsDefault;
            }
        }
        return CollectionsKt.firstOrNull(gateways);
    }

    /**
     * Trims the tier and maps null or empty to "Free". Only the first letter is uppercased and the
     * rest stays as given, so " gold " gives "Gold" and "pRO" gives "PRO".
     */
    public final String tierLabel(String keyTier) {
        String tier = keyTier != null ? StringsKt.trim((CharSequence) keyTier).toString() : null;
        if (tier == null) {
            tier = "";
        }
        if (tier.length() == 0) {
            return "Free";
        }
        if (tier.length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(Character.toUpperCase(tier.charAt(0)));
            sb.append(tier.substring(1));
            tier = sb.toString();
        }
        return tier;
    }

    /**
     * A missing or zero limit counts as NORMAL. Otherwise 850 of 1000 (85%) is WARN and 1000 of
     * 1000 is OVER.
     */
    public final UsageLevel usageLevel(long usedBytes, Long dataLimitBytes) {
        if (dataLimitBytes == null || dataLimitBytes.longValue() == 0) {
            return UsageLevel.NORMAL;
        }
        int p = meterPercent(usedBytes, dataLimitBytes);
        return p >= 100 ? UsageLevel.OVER : p >= 80 ? UsageLevel.WARN : UsageLevel.NORMAL;
    }

    /**
     * Without a usable limit, only the used amount is shown. With one, 512 MiB used of 1 GiB reads
     * "Monthly data: 512 MB / 1.0 GB  (50%)".
     */
    public final String usageLine(long usedBytes, Long dataLimitBytes) {
        return (dataLimitBytes == null || dataLimitBytes.longValue() == 0)
                ? "Monthly data: " + formatBytes(usedBytes) + " used"
                : "Monthly data: " + formatBytes(usedBytes) + " / " + formatBytes(dataLimitBytes.longValue()) + "  (" + meterPercent(usedBytes, dataLimitBytes) + "%)";
    }
}
