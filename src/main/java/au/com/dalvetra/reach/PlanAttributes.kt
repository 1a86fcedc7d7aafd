/*
 * Gson maps plan name and sort_order here; omitted keys stay null.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

data class PlanAttributes(
    @SerializedName("name")       val name: String? = null,
    @SerializedName("sort_order") val sortOrder: Int? = null,
)
