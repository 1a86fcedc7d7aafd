package au.com.dalvetra.reach

/**
 * One policy rule as it travels on the wire: a [host] and the [action]
 * applied to it. The field names are pinned by the serialization annotations.
 */
data class WireRule(
    @Q2.b_2("host") val host: String,
    @Q2.b_2("action") val action: String,
)
