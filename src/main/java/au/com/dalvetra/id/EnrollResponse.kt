/*
 * Reply to a device enrollment, holding the numeric device_id.
 */
package au.com.dalvetra.id

data class EnrollResponse(
    val device_id: Long,
)
