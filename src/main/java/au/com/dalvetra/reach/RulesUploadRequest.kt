/*
 * Serialised body carrying wire rules under the "rules" key; callers must supply the list.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

data class RulesUploadRequest(
    @SerializedName("rules") val rules: List<WireRule>,
)
