/*
 * Response body whose "jwt" field Gson maps to the jwt property.
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class ExchangeResponse(@SerializedName("jwt") val jwt: String)
