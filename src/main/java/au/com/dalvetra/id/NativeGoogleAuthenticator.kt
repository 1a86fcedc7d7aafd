package au.com.dalvetra.id

import R.f_2
import R.k_2
import R.l_2

import S.d_2

import Y3.n

import android.app.Activity
import android.util.Log

import w1.b_2

/**
 * Both public entry points share resolveCredential, so they fail the same way:
 * GoogleSignInCancelled or GoogleSignInUnavailable.
 */
internal class NativeGoogleAuthenticator(
    private val webClientId: String,
    private val idService: IdService = IdApi.id(),
) : GoogleAuthenticator {

    private suspend fun resolveCredential(activity: Activity): b_2 {
        val option = w1.a_2(webClientId)
        val request = l_2(listOf(option))
        // The two failures are rethrown as distinct types so callers can tell a cancelled prompt
        // from an unavailable sign-in.
        val result = try {
            f_2.a(activity, request)
        } catch (e: S.b_2) {
            throw GoogleSignInCancelled()
        } catch (e: d_2) {
            throw GoogleSignInUnavailable(e)
        }
        val credential = result.a
        // Only Google ID token credentials are accepted
        if (credential !is k_2 || credential.a != "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
            throw GoogleSignInUnavailable(IllegalStateException("unexpected credential type"))
        }
        // A payload that cannot be parsed is reported like a wrong credential type.
        return try {
            a.a_2.m(credential.b)
        } catch (e: Exception) {
            throw GoogleSignInUnavailable(e)
        }
    }

    override suspend fun authenticate(activity: Activity): AuthResult {
        val credential = resolveCredential(activity)
        val idToken = credential.c
        Log.d("TyoIdAuth", "idToken blank=${idToken.isBlank()} len=${idToken.length} prefix=${idToken.take(20)}")
        val resp = try {
            idService.googleNative(GoogleNativeRequest(idToken))
        } catch (e: n) {
            val body = e.d?.c?.h() ?: "<no body>"
            Log.e("TyoIdAuth", "googleNative HTTP ${e.c}: $body")
            throw e
        }
        // A response without a code throws IllegalStateException.
        val code = resp.code
            ?: error("google/native: empty code in response")
        return AuthResult(code = code, profile = GoogleProfile(credential.d, credential.e?.toString()))
    }

    /**
     * Returns the raw token without calling idService.
     */
    suspend fun getIdToken(activity: Activity): String {
        val credential = resolveCredential(activity)
        val idToken = credential.c
        Log.d("TyoIdAuth", "idToken blank=${idToken.isBlank()} len=${idToken.length} prefix=${idToken.take(20)}")
        return idToken
    }
}
