/*
 * Holds plan entries under "data"; an omitted key leaves the list empty.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

data class PlansResponse(
    @SerializedName("data") val data: List<ReachPlanEntry> = emptyList(),
)
