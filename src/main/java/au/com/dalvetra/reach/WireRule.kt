package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

/**
 * One policy rule as it travels on the wire: a [host] and the [action]
 * applied to it. The field names are pinned by the serialization annotations.
 */
data class WireRule(
    @SerializedName("host") val host: String,
    @SerializedName("action") val action: String,
)
