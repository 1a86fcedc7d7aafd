package au.com.dalvetra.reach

import android.app.Activity
import android.content.pm.PackageManager
import au.com.dalvetra.id.CustomTabGoogleAuthenticator
import au.com.dalvetra.id.FallbackGoogleAuthenticator
import au.com.dalvetra.id.GoogleSignInCancelled
import au.com.dalvetra.id.GoogleSignInUnavailable
import au.com.dalvetra.id.NativeGoogleAuthenticator
import au.com.dalvetra.id.NativeLoginResult
import au.com.dalvetra.id.TwoFAChallenge
import au.com.dalvetra.id.TyoIdAuthClient
import au.com.dalvetra.id.TyoIdResult
import au.com.dalvetra.reach.AuthRepositoryKt.TYO_REACH_BRAND_COLOR

/**
 * Sign-in routes:
 *  - local: Strapi login
 *  - google: native Google Sign-In → id_token → tyo-id token trade
 *
 * finishSession() is the shared step after a Google sign-in: it resolves the
 * identity via `users/me`, and for corporate users enrolls for tyo-id push
 * (best effort — enrollment failure must never block login).
 */
class AuthRepository(
    private val strapiService: StrapiService = AuthApi.strapi(),
    private val nativeAuth: NativeGoogleAuthenticator = NativeGoogleAuthenticator(
        "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com"
    ),
    /**
     * The tyo-id client carries a composed authenticator: native Google sign-in
     * first, Custom-Tab fallback.
     */
    private val tyoId: TyoIdAuthClient =
        TyoIdAuthClient(
            appName = "TYO Reach",
            brandColor = TYO_REACH_BRAND_COLOR,
            authenticator = FallbackGoogleAuthenticator(
                native = NativeGoogleAuthenticator(
                    "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com",
                ),
                customTab = CustomTabGoogleAuthenticator(
                    productName = "TYO Reach",
                    themeColor = TYO_REACH_BRAND_COLOR,
                ),
            ),
            pushEnabled = true,
        ),
) {

    /** Local login: Strapi login, then resolve identity from the returned JWT. */
    suspend fun loginWithPassword(identifier: String, password: String): Session {
        val res = strapiService.login(LocalLoginRequest(identifier, password))
        // Login completes only once the returned JWT also resolves through `me`.
        return sessionFromJwt(res.jwt)
    }

    /** Fetch the usage snapshot for the given JWT via the `me` call. */
    suspend fun fetchUsage(jwt: String): ReachKeyInfo = strapiService.me("Bearer $jwt")

    /** Fetch the authenticated user's proxy policy. */
    suspend fun fetchPolicy(jwt: String): PolicyInfo = strapiService.policy("Bearer $jwt")

    /** Fetch the plan catalog, parsed by [au.com.dalvetra.reach.UsageFormat.parsePlans]. */
    suspend fun fetchPlans(): List<Plan> =
        UsageFormat.INSTANCE.parsePlans(strapiService.plans())

    /**
     * Result of trading a Google id_token with tyo-id:
     *  - Done(session)        — signed in; identity resolved and push enrolled best-effort.
     *  - NeedsTwoFA(challenge)— the account requires 2FA; on success the caller
     *    calls [finishTwoFALogin] with the TyoIdResult.
     */
    sealed class GoogleLogin {
        class Done(val session: Session) : GoogleLogin()
        // No session exists yet at this point. One is only created later through finishTwoFALogin.
        class NeedsTwoFA(val challenge: TwoFAChallenge) : GoogleLogin()
    }

    /** Google routes, step 1: obtain a native id_token. */
    @Throws(PackageManager.NameNotFoundException::class, GoogleSignInCancelled::class, GoogleSignInUnavailable::class)
    suspend fun getGoogleIdToken(activity: Activity): String =
        nativeAuth.getIdToken(activity)

    /** Google routes, step 2: id_token → session, or a 2FA challenge to consume. */
    suspend fun completeGoogleLogin(activity: Activity, idToken: String): GoogleLogin =
        when (val res = tyoId.loginWithIdToken(idToken)) {
            is NativeLoginResult.Success -> GoogleLogin.Done(finishSession(activity, res.result.jwt))
            is NativeLoginResult.TwoFARequired -> GoogleLogin.NeedsTwoFA(res.challenge)
        }

    /**
     * After the 2FA round-trip, treat the result exactly like a 2FA-free Google
     * sign-in: resolve identity, enroll push for corporate users.
     */
    suspend fun finishTwoFALogin(activity: Activity, result: TyoIdResult): Session =
        finishSession(activity, result.jwt)

    /** Resolve the Strapi session from a tyo-id JWT and enroll a corporate user for push. */
    private suspend fun finishSession(activity: Activity, jwt: String): Session {
        // The tyo-id JWT is checked against Strapi's `me` call first. If that call throws, push
        // enrollment is skipped and the error reaches the caller.
        val session = sessionFromJwt(jwt)
        // Only corporate users are enrolled for push. Other users get the session back unchanged.
        if (session.info.isCorporate) {
            // Best effort: a failed push enrollment must not undo a completed sign-in.
            runCatching { tyoId.enrollForPush(activity, jwt) }
        }
        // The session is returned whether or not push enrollment succeeded.
        return session
    }

    // --- Strapi ------------------------------------------------------------

    suspend fun uploadRules(jwt: String, rules: List<DomainRule>) {
        // Each rule is sent as its domain plus its action key. An empty list still sends the
        // request, with no rules in it.
        strapiService.putRules("Bearer $jwt", RulesUploadRequest(rules.map { WireRule(it.domain, it.action.key) }))
    }

    /**
     * Shared by the password and Google routes, so both build a Session the same way. A JWT that
     * `me` rejects throws here and no Session is created.
     */
    private suspend fun sessionFromJwt(jwt: String): Session {
        val me = strapiService.me("Bearer $jwt")
        // The Session stores the bare JWT without the "Bearer " prefix. The prefix is added again
        // on each Strapi call.
        return Session(me.key, jwt, me)
    }
}
