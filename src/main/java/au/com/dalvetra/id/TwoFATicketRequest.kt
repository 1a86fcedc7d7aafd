package au.com.dalvetra.id

import Q2.b_2

/**
 * Carries only the ticket; requestEmailOtp sends it with no code.
 */
internal data class TwoFATicketRequest(
    @b_2("ticket") val ticket: String,
)
