package au.com.dalvetra.id

import android.app.Activity
import android.os.Build
import au.com.dalvetra.id.push.PushEnroller
import au.com.dalvetra.id.push.PushPrefs

/**
 * Client of the ID service for one product: trades a Google ID token for a session (or a
 * second-factor challenge) and enrols the device for push approval.
 */
class TyoIdAuthClient(
    private val appName: String,
    private val brandColor: Int,
    private val authenticator: GoogleAuthenticator,
    private val pushEnabled: Boolean,
    private val idService: IdService = IdApi.id(),
) {
    /** `google/native`: a code is exchanged for the JWT; a 2FA ticket becomes a challenge. */
    suspend fun loginWithIdToken(idToken: String): NativeLoginResult {
        val resp = idService.googleNative(GoogleNativeRequest(idToken, native2fa = true, product = appName))
        if (resp.twofaRequired) {
            val ticket = resp.ticket ?: error("google/native: 2fa required without a ticket")
            val methods = resp.methods ?: TwoFAMethods()
            return NativeLoginResult.TwoFARequired(TwoFAChallenge(idService, ticket, methods.totp, methods.emailOtp))
        }
        val code = resp.code ?: error("google/native: empty code in response")
        return NativeLoginResult.Success(TyoIdResult(idService.exchange(ExchangeRequest(code)).jwt))
    }

    /** Registers this device for login-approval pushes; does nothing when push is off. */
    suspend fun enrollForPush(activity: Activity, jwt: String) {
        if (!pushEnabled) return
        PushPrefs.INSTANCE.saveAccentColor(activity, brandColor)
        PushEnroller(appName, idService).enroll(activity, jwt, Build.MODEL)
    }
}
