/*
 * An ItemTouchHelper callback that allows only left swipes, never drags, and passes a fully swiped
 * holder to onDelete. While a swipe is under way, onChildDraw paints a delete background over the
 * revealed strip at the right and a delete icon near the right edge, then lets super move the
 * item. canSwipe, when given, can turn off both the drawing and the delete for a holder; when it
 * is null every holder qualifies.
 */
package com.melmenex.myhealth.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.centivo.participant.R

class SwipeToDeleteCallback(
    context: Context,
    private val canSwipe: ((RecyclerView.ViewHolder) -> Boolean)? = null,
    private val onDelete: (RecyclerView.ViewHolder) -> Unit,
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT){

    /**
     * A color resource loaded as a drawable, filling the revealed strip.
     */
    private val background: Drawable? = ContextCompat.getDrawable(context, R.color.list_item_delete_background)
    private val icon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_delete_white)?.apply {
        setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
    }
    /**
     * Raw pixels, not scaled by density.
     */
    private val iconMargin = 64

    // Hooks

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Compares with false so a null canSwipe lets every holder through.
        if (canSwipe?.invoke(viewHolder) == false) return
        onDelete(viewHolder)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // Skips holders with no adapter position, e.g. ones already removed.
        if (viewHolder.adapterPosition < 0) return
        // Returning before super also leaves the item unmoved.
        if (canSwipe?.invoke(viewHolder) == false) return

        val itemView = viewHolder.itemView

        // Draw background
        background?.apply {
            // dX is negative for a left swipe, so right + dX is the strip's left edge: right 1080
            // with dX -300 fills 780 to 1080.
            setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            draw(c)
        }

        // Draw icon
        icon?.apply {
            // Centers the icon vertically: a 200px-high item with a 48px icon puts it 76px below
            // the top.
            val top = itemView.top + ((itemView.bottom - itemView.top) - intrinsicHeight) / 2
            setBounds(itemView.right - iconMargin - intrinsicWidth, top, itemView.right - iconMargin, top + intrinsicHeight)
            draw(c)
        }

        // Call super
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
