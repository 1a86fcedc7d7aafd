/*
 * Immutable plan name and sortOrder, compared by value as a data class.
 */
package au.com.dalvetra.reach

data class Plan(val name: String, val sortOrder: Int)
