/*
 * Server credential after a code check; either field may be absent.
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class TwoFACredentialResponse(
    @SerializedName("code") val code: String? = null,
    @SerializedName("jwt") val jwt: String? = null,
)
