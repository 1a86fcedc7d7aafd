package au.com.dalvetra.reach.sessions.devices

import Q2.b_2

/**
 * One session running on a host.
 */
data class HostSession(
    @field:b_2("name") val name: String? = null,
    @field:b_2("cmd") val cmd: String? = null,
    @field:b_2("attached") val attached: Int = 0,
    @field:b_2("started") val started: String? = null,
)
