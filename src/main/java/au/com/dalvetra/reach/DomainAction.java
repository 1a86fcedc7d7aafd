package au.com.dalvetra.reach;

import java.util.Iterator;

import q3.e_2;

public enum DomainAction {
    DIRECT("direct", "Direct"),
    GATEWAY("gateway", "Gateway"),
    BLOCK("block", "Block");

    private static final j3.a_2 ENTRIES = a.a_2.z(values());

    /**
     * The key is what gets written to the rules file and matched by fromKey. The label is for
     * display only.
     */
    private final String key;
    private final String label;

    DomainAction(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public static j3.a_2 getEntries() {
        return DomainAction.ENTRIES;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getLabel() {
        return this.label;
    }

    public static final Companion Companion = new Companion(null);


    public static final class Companion {
        public Companion(e_2 marker) {
            this();
        }

        /**
         * A linear, case-sensitive match on the key. An unknown or null key returns null and does
         * not throw.
         */
        public final DomainAction fromKey(String key) {
            Iterator iterator = DomainAction.getEntries().iterator();
            while (iterator.hasNext()) {
                DomainAction action = (DomainAction) iterator.next();
                if (action.getKey().equals(key)) {
                    return action;
                }
            }
            return null;
        }

        private Companion() {
        }
    }
}
