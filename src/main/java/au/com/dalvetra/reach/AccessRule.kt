package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

/**
 * Access rule for a CIDR range.
 */
data class AccessRule(
    @SerializedName("cidr")
    val cidr: String? = null,
    @SerializedName("type")
    val type: String? = null,
)
