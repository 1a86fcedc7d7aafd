/*
 * Push availability and a device count, defaulting to false and zero.
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class TwoFAPush(
    @SerializedName("available") val available: Boolean = false,
    @SerializedName("devices") val devices: Int = 0,
)
