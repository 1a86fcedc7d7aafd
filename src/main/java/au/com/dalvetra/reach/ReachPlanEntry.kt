/*
 * Plan entry with name and sort_order nested under attributes and also at top level; absent values
 * stay null.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

data class ReachPlanEntry(
    @SerializedName("attributes") val attributes: PlanAttributes? = null,
    @SerializedName("name")       val name: String? = null,
    @SerializedName("sort_order") val sortOrder: Int? = null,
)
