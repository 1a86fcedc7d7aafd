/*
 * Rule target by domain or CIDR; either stays null when omitted.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

data class PolicyRuleMatch(
    @SerializedName("domain") val domain: String? = null,
    @SerializedName("cidr")   val cidr: String? = null,
)
