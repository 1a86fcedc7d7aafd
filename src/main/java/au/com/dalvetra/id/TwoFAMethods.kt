/*
 * Second-factor methods the server reports; absent fields default to null or false.
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class TwoFAMethods(
    @SerializedName("push") val push: TwoFAPush? = null,
    @SerializedName("totp") val totp: Boolean = false,
    @SerializedName("email_otp") val emailOtp: Boolean = false,
)
