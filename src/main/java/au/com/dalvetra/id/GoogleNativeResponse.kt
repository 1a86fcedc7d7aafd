package au.com.dalvetra.id

import Q2.b_2

/**
 * Every field has a default, so the no-argument constructor gives an empty response.
 */
internal data class GoogleNativeResponse(
    @b_2("code") val code: String? = null,
    @b_2("twofa_required") val twofaRequired: Boolean = false,
    @b_2("ticket") val ticket: String? = null,
    @b_2("methods") val methods: TwoFAMethods? = null,
)
