package app.ui.list

/**
 * Supplies a list's rows: how many there are, the view type at a position, and the binding of a
 * row view V. Adapters read the list through it and hold no items of their own.
 */
interface ItemPresenter<in V> {
    val count: Int

    fun getItemViewType(position: Int): Int

    /**
     * adapterPosition reads the row's adapter position when called, for updates that arrive after
     * binding; by default it is the position bound.
     */
    fun renderItem(view: V, position: Int, adapterPosition: () -> Int = { position })
}
