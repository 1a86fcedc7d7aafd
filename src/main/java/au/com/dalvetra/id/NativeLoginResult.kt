/*
 * Native login outcome: a finished result, or a two-factor challenge to answer.
 */
package au.com.dalvetra.id

sealed interface NativeLoginResult {
    data class Success(val result: TyoIdResult) : NativeLoginResult
    data class TwoFARequired(val challenge: TwoFAChallenge) : NativeLoginResult
}
