/*
 * Holds one gateway entry read from JSON, mapping snake_case keys such as is_default and ws_path
 * onto Kotlin properties.
 */
package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class GatewayInfo(
    @field:SerializedName("id")         val id: Int = 0,
    @field:SerializedName("name")       val name: String? = null,
    @field:SerializedName("url")        val url: String? = null,
    @field:SerializedName("region")     val region: String? = null,
    @field:SerializedName("is_default") val isDefault: Boolean = false,
    @field:SerializedName("protocol")   val protocol: String? = null,
    @field:SerializedName("ws_path")    val wsPath: String? = null
)
