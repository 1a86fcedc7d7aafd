/*
 * A Gson-mapped response with one ok flag, which is false when the JSON omits it.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

data class OkResponse(@SerializedName("ok") val ok: Boolean = false)
