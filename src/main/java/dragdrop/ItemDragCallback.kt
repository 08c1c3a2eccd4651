/*
 * Turns ItemTouchHelper's drag and swipe gestures into calls on an ItemDragListener. A move is
 * checked with canMoveItem before it is reported. A swipe reports the removed position. clearView
 * ends every gesture with onDragFinished. Both flags can change at any time and are read again on
 * each gesture.
 */
package dragdrop

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.highlight.Highlightable

/**
 * ItemTouchHelper callback that drags rows up and down and, when enabled, swipes them away,
 * reporting both to the listener. A Highlightable row is highlighted while it is dragged.
 */
class ItemDragCallback(private val itemDragListener: ItemDragListener) : ItemTouchHelper.Callback() {

    /**
     * By default, rows drag on long press and do not swipe.
     */
    private var longPressDragEnabled = true
    private var swipeEnabled = false

    fun setLongPressDragEnabled(enabled: Boolean) {
        longPressDragEnabled = enabled
    }

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    override fun isLongPressDragEnabled(): Boolean = longPressDragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = swipeEnabled

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // Rows swipe in both directions only while swiping is enabled. Dragging is always up and
        // down.
        val swipeFlags = if (swipeEnabled) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // Returning false refuses the move, so the listener hears nothing about it.
        if (!itemDragListener.canMoveItem(fromPosition, toPosition)) return false
        itemDragListener.onItemRangeMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        itemDragListener.onItemRemoved(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // viewHolder is null when the state goes back to idle, and the safe cast then skips
        // highlighting.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            (viewHolder as? Highlightable)?.highlight()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? Highlightable)?.unhighlight()
        // Runs after a swipe as well as after a drag, because clearView ends both.
        itemDragListener.onDragFinished()
    }
}
