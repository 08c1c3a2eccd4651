package app.ui.highlight

/**
 * A list row that is marked while it is being dragged.
 */
interface Highlightable {
    fun highlight()
    fun unhighlight()
}
