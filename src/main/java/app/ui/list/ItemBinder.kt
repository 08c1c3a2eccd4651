package app.ui.list

/**
 * A list row (view or view holder) that shows one item of type T.
 */
interface ItemBinder<in T> {
    fun setItem(item: T)
}
