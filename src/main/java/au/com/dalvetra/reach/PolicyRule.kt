/*
 * Pairs a match with an action; omitted keys give empty defaults.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

data class PolicyRule(
    @SerializedName("match")  val match: PolicyRuleMatch = PolicyRuleMatch(),
    @SerializedName("action") val action: String = "",
)
