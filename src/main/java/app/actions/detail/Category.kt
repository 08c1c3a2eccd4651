/*
 * Name and icon of one category, shown as a chip by the fragment.
 */
package app.actions.detail

data class Category(val name: String, val icon: Int)
