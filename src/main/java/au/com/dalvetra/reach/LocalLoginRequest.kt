/*
 * Pairs an identifier and a password, both required non-null strings with no defaults.
 */
package au.com.dalvetra.reach

data class LocalLoginRequest(
    val identifier: String,
    val password: String
)
