package au.com.dalvetra.id

import Q2.b_2

/**
 * Both fields default to false and zero when not supplied.
 */
data class TwoFAPush(
    @b_2("available") val available: Boolean = false,
    @b_2("devices") val devices: Int = 0,
)
