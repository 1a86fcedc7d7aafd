/*
 * Holds a display name and picture URL, either of which may be null.
 */
package au.com.dalvetra.id

data class GoogleProfile(val name: String?, val pictureUrl: String?)
