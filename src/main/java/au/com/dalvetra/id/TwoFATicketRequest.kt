/*
 * Request body carrying only the challenge ticket, as sent for email-code requests.
 */
package au.com.dalvetra.id

import com.google.gson.annotations.SerializedName

data class TwoFATicketRequest(
    @SerializedName("ticket") val ticket: String,
)
