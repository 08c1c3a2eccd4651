/*
 * Two closed cases of dashboard entry: a title, whose subtitle defaults to empty, and a tile.
 */
package app.ui.dashboard

sealed class DashboardItem {
    data class Title(val title: String, val subtitle: String = "") : DashboardItem()
    data class Tile(val type: String, val name: String, val source: String, val isFavorite: Boolean) : DashboardItem()
    
    companion object
}
