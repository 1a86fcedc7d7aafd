package au.com.dalvetra.reach.sessions.devices

import com.google.gson.annotations.SerializedName

/**
 * One session running on a host.
 */
data class HostSession(
    @field:SerializedName("name") val name: String? = null,
    @field:SerializedName("cmd") val cmd: String? = null,
    @field:SerializedName("attached") val attached: Int = 0,
    @field:SerializedName("started") val started: String? = null,
)
