/*
 * Gson maps a JSON reply onto these fields; absent strings and methods read as null, and
 * twofaRequired as false.
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class GoogleNativeResponse(
    @SerializedName("code") val code: String? = null,
    @SerializedName("twofa_required") val twofaRequired: Boolean = false,
    @SerializedName("ticket") val ticket: String? = null,
    @SerializedName("methods") val methods: TwoFAMethods? = null,
)
