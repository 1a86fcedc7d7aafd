/*
 * Gson request with an ID token, native_2fa defaulting to false, and optional product.
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class GoogleNativeRequest(
    @SerializedName("idToken") val idToken: String,
    @SerializedName("native_2fa") val native2fa: Boolean = false,
    @SerializedName("product") val product: String? = null
)
