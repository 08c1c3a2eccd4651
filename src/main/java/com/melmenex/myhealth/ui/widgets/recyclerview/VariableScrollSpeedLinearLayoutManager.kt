/*
 * Replaces smoothScrollToPosition with a LinearSmoothScroller running at 75 ms per inch; vertical
 * layouts also snap the target item to the top edge. The one-argument constructor makes a
 * horizontal, non-reversed layout.
 */
package com.melmenex.myhealth.ui.widgets.recyclerview

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class VariableScrollSpeedLinearLayoutManager : LinearLayoutManager {

	constructor(context: Context) : this(context, RecyclerView.HORIZONTAL, false)

	constructor(context: Context, orientation: Int, reverseLayout: Boolean = false) : super(context, orientation, reverseLayout)

	override fun smoothScrollToPosition(view: RecyclerView?, state: RecyclerView.State?, position: Int) {
		// With a null view, no scroll is started.
		if (view != null) {
			// Horizontal layouts use the nested scroller, which keeps the default snap preference.
			val scroller: RecyclerView.SmoothScroller? = if (orientation == RecyclerView.HORIZONTAL) {
				VariableSpeedScroller(view.context)
			} else {
				// This branch also supplies its own scroll vector and returns SNAP_TO_START from
				// getVerticalSnapPreference().
				object : LinearSmoothScroller(view.context) {
					override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
						return this@VariableScrollSpeedLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
					}
					override fun getVerticalSnapPreference(): Int {
						return LinearSmoothScroller.SNAP_TO_START
					}
					override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
						// At densityDpi 420 this gives 75 / 420 ≈ 0.18 ms per pixel, which is 75
						// ms per inch; null metrics divide by 1.
						return 75f / (displayMetrics?.densityDpi ?: 1)
					}
				}
			}
			scroller?.targetPosition = position
			startSmoothScroll(scroller)
		}
	}

	// Scrolls at 75 ms per inch of screen.
	private class VariableSpeedScroller(context: Context) : LinearSmoothScroller(context) {
		override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
			return 75f / (displayMetrics?.densityDpi ?: 1)
		}
	}
}
