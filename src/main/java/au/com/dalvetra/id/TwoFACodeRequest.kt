package au.com.dalvetra.id

import Q2.b_2

/**
 * Both fields are required; the same ticket is sent with each code attempt.
 */
internal data class TwoFACodeRequest(
    @b_2("ticket") val ticket: String,
    @b_2("code") val code: String,
)
