package au.com.dalvetra.id

/**
 * A finished ID sign-in: the JWT that the ID service issued.
 */
data class TyoIdResult(val jwt: String)
