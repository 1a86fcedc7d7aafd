package au.com.dalvetra.reach

/**
 * The key is what gets written to the rules file and matched by fromKey. The label is for
 * display only.
 */
enum class DomainAction(val key: String, val label: String) {
    DIRECT("direct", "Direct"),
    GATEWAY("gateway", "Gateway"),
    BLOCK("block", "Block");

    companion object {
        /**
         * A linear, case-sensitive match on the key. An unknown or null key returns null and does
         * not throw.
         */
        fun fromKey(key: String?): DomainAction? = entries.firstOrNull { it.key == key }
    }
}
