/*
 * Request body answering a nonce with a signed decision from a device.
 */
package au.com.dalvetra.id

data class RespondRequest(
    val nonce: String,
    val decision: String,
    val signature: String,
    val device_id: Long,
    val display_code: String,
)
