package au.com.dalvetra.reach

import Q2.b_2

/**
 * With no argument, ok defaults to false, so an absent value reads as not ok.
 */
data class OkResponse(@b_2("ok") val ok: Boolean = false)
