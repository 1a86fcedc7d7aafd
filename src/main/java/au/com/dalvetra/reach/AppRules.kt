package au.com.dalvetra.reach

/**
 * The two split-tunnelling modes used to scope which apps the
 * tunnel captures, each with its set of packages.
 */
sealed class AppRules {
    /**
     * Sealed, so a when over these two variants can be exhaustive.
     */
    data class Allow(val packages: Set<String>) : AppRules()
    data class Exclude(val packages: Set<String>) : AppRules()
}
