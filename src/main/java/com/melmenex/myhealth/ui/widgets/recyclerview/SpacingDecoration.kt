package com.melmenex.myhealth.ui.widgets.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.util.dpToPxInt

/**
 * A RecyclerView decoration that adds spacing on the right-hand side and bottom of all items
 * besides the last, so that trailing whitespace isn't added unnecessarily.
 */

class SpacingDecoration(view: View, dpRightSpace: Int = 0, dpBottomSpace: Int = 0) : RecyclerView.ItemDecoration() {

	/**
	 * Converted to pixels once, using the given view.
	 */
	private val rightSpace = view.dpToPxInt(dpRightSpace)
	private val bottomSpace = view.dpToPxInt(dpBottomSpace)

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		// Only the item whose position equals state.itemCount - 1 gets zero offsets. Every other item
		// gets both spacings.
		val position = parent.getChildAdapterPosition(view)

		if (position == state.itemCount - 1) {
			outRect.right = 0
			outRect.bottom = 0
		} else {
			outRect.right = rightSpace
			outRect.bottom = bottomSpace
		}
	}
}
