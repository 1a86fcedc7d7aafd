package au.com.dalvetra.reach

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds it through the no-argument constructor and an
 * omitted field keeps its default: key reads as empty, usage as zero, the byte limit stays null,
 * gateway and rule lists are empty, and is_corporate is false.
 */
data class ReachKeyInfo(
    @SerializedName("key")         val key: String = "",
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
