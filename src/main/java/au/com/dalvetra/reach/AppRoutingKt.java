/*
 * Turns a routing mode string and an app set into AppRules; both exclude branches always include
 * self.
 */
package au.com.dalvetra.reach;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AppRoutingKt {
    public static final AppRules buildAppRules(String mode, Set<String> apps, String self) {
        AppRules rules;
        // An allow mode with an empty set falls through to the last branch and excludes only self,
        // as does any unrecognised mode.
        if (mode.equals("allow") && !apps.isEmpty()) {
            rules = new AppRules.Allow(apps);
        } else if (mode.equals("exclude")) {
            // The app itself is always excluded as well
            LinkedHashSet<String> set = new LinkedHashSet<>(kotlin.collections.MapsKt.mapCapacity(apps.size() + 1));
            set.addAll(apps);
            set.add(self);
            rules = new AppRules.Exclude(set);
        } else {
            Set<String> set = Collections.singleton(self);
            rules = new AppRules.Exclude(set);
        }
        return rules;
    }
}
