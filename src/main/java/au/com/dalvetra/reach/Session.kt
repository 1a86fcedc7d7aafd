package au.com.dalvetra.reach

/** A signed-in session: the account's Reach key, the JWT it was resolved from, and its `me` snapshot. */
data class Session(val apiKey: String, val jwt: String, val info: ReachKeyInfo)
