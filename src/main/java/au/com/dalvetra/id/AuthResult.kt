/*
 * Carries a sign-in code and, optionally, the signed-in Google profile.
 */
package au.com.dalvetra.id

data class AuthResult(val code: String, val profile: GoogleProfile? = null)
