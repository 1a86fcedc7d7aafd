package au.com.dalvetra.reach

/** A single domain→action routing rule. */
data class DomainRule(val domain: String, val action: DomainAction)
