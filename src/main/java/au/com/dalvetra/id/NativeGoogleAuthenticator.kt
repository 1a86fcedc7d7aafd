/*
 * Signs a user in through the Android Credential Manager's Sign in with Google option, then either
 * returns the raw Google ID token or exchanges it with the ID service for an authorisation code.
 * Both public paths share resolveCredential, which turns cancellation into GoogleSignInCancelled
 * and other credential failures into GoogleSignInUnavailable.
 */
package au.com.dalvetra.id

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException

import android.app.Activity
import android.util.Log

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import retrofit2.HttpException

class NativeGoogleAuthenticator(
    private val webClientId: String,
    private val idService: IdService = IdApi.id(),
) : GoogleAuthenticator {

    private suspend fun resolveCredential(activity: Activity): GoogleIdTokenCredential {
        val option = GetSignInWithGoogleOption.Builder(webClientId).build()
        val request = GetCredentialRequest(listOf(option))
        // GetCredentialCancellationException is a subtype of GetCredentialException, so it must be
        // caught first; otherwise a user dismissing the sheet would be reported as unavailable.
        val result = try {
            CredentialManager.create(activity).getCredential(activity, request)
        } catch (e: GetCredentialCancellationException) {
            throw GoogleSignInCancelled()
        } catch (e: GetCredentialException) {
            throw GoogleSignInUnavailable(e)
        }
        val credential = result.credential
        // Only Google ID token credentials are accepted
        if (credential !is CustomCredential || credential.type != "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
            throw GoogleSignInUnavailable(IllegalStateException("unexpected credential type"))
        }
        // A malformed credential bundle is reported as unavailable rather than escaping as a raw
        // parsing exception.
        return try {
            GoogleIdTokenCredential.createFrom(credential.data)
        } catch (e: Exception) {
            throw GoogleSignInUnavailable(e)
        }
    }

    override suspend fun authenticate(activity: Activity): AuthResult {
        val credential = resolveCredential(activity)
        val idToken = credential.idToken
        Log.d("TyoIdAuth", "idToken blank=${idToken.isBlank()} len=${idToken.length} prefix=${idToken.take(20)}")
        // HTTP failures are logged with the server's error body, or "<no body>" when there is
        // none, then rethrown unchanged so callers still receive the HttpException.
        val resp = try {
            idService.googleNative(GoogleNativeRequest(idToken))
        } catch (e: HttpException) {
            val body = e.response()?.errorBody()?.string() ?: "<no body>"
            Log.e("TyoIdAuth", "googleNative HTTP ${e.code()}: $body")
            throw e
        }
        // A response without a code fails here with IllegalStateException from error().
        val code = resp.code
            ?: error("google/native: empty code in response")
        // The display name and picture come from the Google credential, not from the server
        // response.
        return AuthResult(code = code, profile = GoogleProfile(credential.displayName, credential.profilePictureUri?.toString()))
    }

    /**
     * Returns the token without contacting the ID service; cancellation and failures surface as in
     * authenticate.
     */
    suspend fun getIdToken(activity: Activity): String {
        val credential = resolveCredential(activity)
        val idToken = credential.idToken
        Log.d("TyoIdAuth", "idToken blank=${idToken.isBlank()} len=${idToken.length} prefix=${idToken.take(20)}")
        return idToken
    }
}
