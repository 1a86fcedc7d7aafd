package au.com.dalvetra.id

import Q2.b_2

/**
 * Every field has a default: push is null and both flags are false unless set.
 */
data class TwoFAMethods(
    @b_2("push") val push: TwoFAPush? = null,
    @b_2("totp") val totp: Boolean = false,
    @b_2("email_otp") val emailOtp: Boolean = false,
)
