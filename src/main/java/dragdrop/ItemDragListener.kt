package dragdrop

/**
 * Told about a drag-and-drop list's moves, swipes and the end of a drag.
 */
interface ItemDragListener {
    /**
     * Moves the item if it may go from fromPosition to toPosition; false refuses the move.
     */
    fun canMoveItem(fromPosition: Int, toPosition: Int): Boolean

    fun onItemRangeMoved(fromPosition: Int, toPosition: Int)

    fun onItemRemoved(position: Int)

    fun onDragFinished()
}
