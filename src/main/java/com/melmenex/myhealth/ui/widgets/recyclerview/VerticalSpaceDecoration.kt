package com.melmenex.myhealth.ui.widgets.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView decoration that adds vertical spacing above and below every item.
 */

class VerticalSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

	/**
	 * Both sides are padded, so adjacent items are 2 * space pixels apart. For example, 8 gives a
	 * 16 px gap.
	 */
	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		outRect.top = space
		outRect.bottom = space
	}
}
