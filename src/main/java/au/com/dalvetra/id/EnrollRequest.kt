package au.com.dalvetra.id

/**
 * Per-product device registration payload.
 */
data class EnrollRequest(
    val product: String,
    val fcm_token: String,
    val device_label: String?,
    val public_key: String,
    val platform: String = "android",
)
