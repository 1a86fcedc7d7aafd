/*
 * Holds one installed app's display label, package name and icon.
 */
package au.com.dalvetra.reach

import android.graphics.drawable.Drawable

data class AppEntry(val label: String, val pkg: String, val icon: Drawable)
