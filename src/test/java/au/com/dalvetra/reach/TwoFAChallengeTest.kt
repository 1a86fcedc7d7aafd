/*
 * Signs in through TyoIdAuthClient with a Google ID token for an account that needs two factors,
 * then checks which exception each of the ID service's answers becomes on the returned challenge.
 * Each test logs in again through challengeFor, so the two tests never share a challenge object.
 */
package au.com.dalvetra.reach

import au.com.dalvetra.id.CustomTabGoogleAuthenticator
import au.com.dalvetra.id.NativeLoginResult
import au.com.dalvetra.id.TwoFAEmailThrottled
import au.com.dalvetra.id.TwoFAExpired
import au.com.dalvetra.id.TwoFAWrongCode
import au.com.dalvetra.id.TyoIdAuthClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.GoogleAccountStandIn

/** The ID service's answers as TwoFAChallenge maps them: 429, 440, 400 and other statuses. */
@RunWith(RobolectricTestRunner::class)
class TwoFAChallengeTest {
    /**
     * Fails with a ClassCastException if the login does not ask for two factors.
     */
    private fun challengeFor(email: String) = runBlocking {
        Host.start()
        val client = TyoIdAuthClient("TYO Reach", 0, CustomTabGoogleAuthenticator("TYO Reach"), false)
        (client.loginWithIdToken(GoogleAccountStandIn.idTokenFor(email)) as NativeLoginResult.TwoFARequired).challenge
    }

    @Test
    fun statusesMapToTheirExceptions() = runBlocking {
        val challenge = challengeFor("ben@example.com")
        assertEquals(true, challenge.totp && challenge.emailOtp)
        challenge.requestEmailOtp()
        // A second request right after the first is refused as throttled.
        assertThrows(TwoFAEmailThrottled::class.java) { runBlocking { challenge.requestEmailOtp() } }
        assertThrows(TwoFAWrongCode::class.java) { runBlocking { challenge.completeTotp("12345") } }
        assertThrows(TwoFAWrongCode::class.java) { runBlocking { challenge.completeEmailOtp("nope") } }

        Host.stub("POST", "_stub/expire-tickets")
        assertThrows(TwoFAExpired::class.java) { runBlocking { challenge.requestEmailOtp() } }
        // Even a code computed from the secret is answered as expired here.
        assertThrows(TwoFAExpired::class.java) { runBlocking { challenge.completeTotp(Host.totp("JBSWY3DPEHPK3PXP")) } }
        // Makes runBlocking, and so the test method, return Unit, because JUnit 4 runs only void
        // test methods.
        Unit
    }

    @Test
    fun aCodeCompletesOnceAndOtherFailuresAreNotWrongCodes() = runBlocking {
        val challenge = challengeFor("ben@example.com")
        val result = challenge.completeTotp(Host.totp("JBSWY3DPEHPK3PXP"))
        // A JWT has three dot-separated parts.
        assertEquals(3, result.jwt.split(".").size)
        // The ticket is spent: the service no longer knows it, which is not a wrong-code answer.
        val spent = runCatching { challenge.requestEmailOtp() }.exceptionOrNull()
        assertEquals("email-request failed (400)", spent?.message)
    }
}
