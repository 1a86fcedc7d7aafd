/*
 * Runs a second-factor step for one ticket: optionally requesting an email code, then submitting
 * an email or TOTP code whose credential becomes a TyoIdResult. Each call sends the same ticket.
 */
package au.com.dalvetra.id

import retrofit2.HttpException

class TwoFAChallenge internal constructor(
    private val idService: IdService,
    val ticket: String,
    val totp: Boolean,
    val emailOtp: Boolean,
) {
    suspend fun requestEmailOtp() {
        val response = idService.twofaEmailRequest(TwoFATicketRequest(ticket))
        // Non-2xx status is read from the response rather than thrown; 440 and 429 map to typed
        // errors.
        if (response.code() !in 200..299) {
            when (response.code()) {
                440 -> throw TwoFAExpired()
                429 -> throw TwoFAEmailThrottled()
                else -> error("email-request failed (${response.code()})")
            }
        }
    }

    suspend fun completeEmailOtp(code: String): TyoIdResult =
        finish { idService.twofaEmailVerify(TwoFACodeRequest(ticket, code)) }

    suspend fun completeTotp(code: String): TyoIdResult =
        finish { idService.twofaTotp(TwoFACodeRequest(ticket, code)) }

    private suspend fun finish(block: suspend () -> TwoFACredentialResponse): TyoIdResult {
        val credential = try {
            block()
        } catch (e: HttpException) {
            when (e.code()) {
                400, 401 -> throw TwoFAWrongCode()
                440 -> throw TwoFAExpired()
                else -> throw e
            }
        }
        // A direct jwt wins; otherwise a returned code is exchanged for one, and neither being
        // present is an error.
        val jwt = credential.jwt
            ?: (credential.code ?: error("empty 2fa credential"))
                .let { idService.exchange(ExchangeRequest(it)) }.jwt
        return TyoIdResult(jwt)
    }
}
