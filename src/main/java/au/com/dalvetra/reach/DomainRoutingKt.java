/*
 * Renders a domain rule as its action key, a space and the domain, and joins rule lists into
 * newline-separated text through ValueMapper. It also normalises typed hosts into bare lowercase
 * domains for such rules, and returns null when the input cannot be used as a domain.
 */
package au.com.dalvetra.reach;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class DomainRoutingKt {
    public static CharSequence formatRule(DomainRule rule) {
        return ruleLine(rule);
    }

    public static final String buildDomainRulesFile(List<DomainRule> rules) {
        // A limit of -1 means no truncation, so the ... marker never appears.
        return CollectionsKt.joinToString(rules, "\n", "", "", -1, "...", (kotlin.jvm.functions.Function1) new ValueMapper(0));
    }

    private static final CharSequence ruleLine(DomainRule it) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append(it.getAction().getKey());
        sb2.append(" ");
        sb2.append(it.getDomain());
        return sb2.toString();
    }

    public static final String normalizeDomain(String input) {
        String lowerCase = StringsKt.trim((CharSequence) input).toString().toLowerCase(Locale.ROOT);
        if (lowerCase.length() == 0) {
            return null;
        }
        // Drop scheme, path and port
        String afterScheme = StringsKt.substringAfter(lowerCase, "://", lowerCase);
        String noPath = StringsKt.substringBefore(afterScheme, '/', afterScheme);
        String host = StringsKt.substringBefore(noPath, ':', noPath);
        // Strip leading and trailing dots
        int start = 0;
        int end = host.length() - 1;
        // Input made only of dots leaves start past end, which gives an empty domain that is
        // rejected below.
        while (start <= end && host.charAt(start) == '.') {
            start++;
        }
        while (end >= start && host.charAt(end) == '.') {
            end--;
        }
        String domain = host.subSequence(start, end + 1).toString();
        // 253 caps the total length. A dot is required, so a single-label host such as localhost
        // returns null.
        if (domain.length() != 0 && domain.length() <= 253 && StringsKt.contains(domain, '.', false)) {
            Pattern pattern = Pattern.compile("[a-z0-9.-]+");
            if (!pattern.matcher(domain).matches()) return null;
            // The last label must contain a letter
            String lastLabel = StringsKt.substringAfterLast(domain, '.', domain);
            for (int i = 0; i < lastLabel.length(); i++) {
                if (Character.isLetter(lastLabel.charAt(i))) {
                    return domain;
                }
            }
        }
        return null;
    }
}
