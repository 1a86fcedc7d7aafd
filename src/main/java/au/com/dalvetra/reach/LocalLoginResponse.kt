/*
 * Holds a single jwt string, required at construction with no default.
 */
package au.com.dalvetra.reach

data class LocalLoginResponse(
    val jwt: String
)
