/*
 * Single-method interface saying whether a Feature is on.
 */
package app.prefs

fun interface FeatureChecker {
    fun isEnabled(feature: Feature): Boolean
}
