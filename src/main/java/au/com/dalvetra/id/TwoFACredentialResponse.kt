package au.com.dalvetra.id

import Q2.b_2

/**
 * Both fields default to null. finish prefers jwt, falls back to code, and fails only if both are
 * missing.
 */
internal data class TwoFACredentialResponse(
    @b_2("code") val code: String? = null,
    @b_2("jwt") val jwt: String? = null,
)
