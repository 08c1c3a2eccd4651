/*
 * Immutable navigation entry; an empty badge and a null background color are the defaults.
 */
package navigation

data class NavigationItem(val badge: String = "", val displayName: String, val icon: Int, val iconBackgroundColor: Int? = null, val name: String)
