/*
 * Request body sending a sign-in code, serialized by Gson as "code".
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class ExchangeRequest(@SerializedName("code") val code: String)
