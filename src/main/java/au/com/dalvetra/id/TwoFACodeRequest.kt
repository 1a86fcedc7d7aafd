/*
 * Request body pairing the challenge ticket with the user's entered code.
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class TwoFACodeRequest(
    @SerializedName("ticket") val ticket: String,
    @SerializedName("code") val code: String,
)
