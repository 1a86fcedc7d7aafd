package au.com.dalvetra.reach

/**
 * Every property has a default, so an instance can be built with any field absent.
 */
data class GatewayInfo(
    @field:Q2.b_2("id")         val id: Int = 0,
    @field:Q2.b_2("name")       val name: String? = null,
    @field:Q2.b_2("url")        val url: String? = null,
    @field:Q2.b_2("region")     val region: String? = null,
    @field:Q2.b_2("is_default") val isDefault: Boolean = false,
    @field:Q2.b_2("protocol")   val protocol: String? = null,
    @field:Q2.b_2("ws_path")    val wsPath: String? = null
)
