package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

/**
 * Only key is required. Usage defaults to zero, but the byte limit stays null when omitted.
 * Gateway and rule lists default to empty, and is_corporate defaults to false.
 */
data class ReachKeyInfo(
    @SerializedName("key")         val key: String,
    @SerializedName("tier")        val tier: String? = null,
    @SerializedName("email")       val email: String? = null,
    @SerializedName("first_name")  val firstName: String? = null,
    @SerializedName("last_name")   val lastName: String? = null,
    @SerializedName("bytes_used")  val bytesUsed: Long = 0L,
    @SerializedName("bytes_limit") val bytesLimit: Long? = null,
    @SerializedName("gateways")    val gateways: List<GatewayInfo> = emptyList(),
    @SerializedName("is_corporate")    val isCorporate: Boolean = false,
    @SerializedName("user_rules")      val userRules: List<WireRule> = emptyList(),
    @SerializedName("access_rules")    val accessRules: List<AccessRule> = emptyList(),
)
