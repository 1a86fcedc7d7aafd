/*
 * Gson model of a policy: a gateway string, its rules and an optional rule cap; omitted rules stay
 * empty.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

data class PolicyInfo(
    @SerializedName("gateway")    val gateway: String? = null,
    @SerializedName("rules")      val rules: List<PolicyRule> = emptyList(),
    @SerializedName("rule_limit") val ruleLimit: Int? = null,
)
