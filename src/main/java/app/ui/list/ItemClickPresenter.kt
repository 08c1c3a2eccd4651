package app.ui.list

/**
 * An ItemPresenter whose rows can be tapped; position is the adapter position at tap time.
 */
interface ItemClickPresenter<in V> : ItemPresenter<V> {
    fun onItemClick(position: Int)
}
