/*
 * Pins the header of the section at the top of the list as an overlay and sends taps on that strip
 * to the callbacks. On each draw it finds the header for the first visible item, builds and
 * measures it, then checks the child under the header's bottom edge; if that child is a header,
 * the pinned one is drawn shifted up so it looks pushed out. stickyPosition and headerHeight are
 * written while drawing and read by the touch listener, so a tap maps to the last drawn header.
 */
package com.melmenex.myhealth.ui.widgets.recyclerview

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StickyHeaderDecoration(
		recyclerView: RecyclerView,
		private val adapter: StickyHeaderCallbacks
) : RecyclerView.ItemDecoration() {

	private var stickyPosition = RecyclerView.NO_POSITION
	private var headerHeight = 0

	init {
		recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
			override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
			}

			override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
			}

			override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
				// Any touch with y inside the last measured header height is consumed and reported
				// for the last drawn stickyPosition.
				return if (e.y <= headerHeight) {
					adapter.onHeaderClick(stickyPosition)
					true
				} else {
					false
				}
			}
		})
	}

	private fun drawView(c: Canvas, view: View) {
		c.save()
		c.translate(0f, 0f)
		view.draw(c)
		c.restore()
	}

	private fun measureAndLayout(parent: ViewGroup, view: View) {
		val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
		val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

		val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width)
		val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)

		view.measure(childWidth, childHeight)
		// Stored for the touch listener's hit test.
		headerHeight = view.measuredHeight

		view.layout(0, 0, view.measuredWidth, view.measuredHeight)
	}

	// Finds the child lying under the bottom edge of the sticky header
	private fun findStickyView(parent: RecyclerView, topHeaderHeight: Int, topPosition: Int): View? {
		val childCount = parent.childCount

		for(i in 0 until childCount) {
			val child = parent.getChildAt(i)

			var testTop = child.bottom

			// A header child is tested against its top plus headerHeight: a 40 px tall header at
			// top 100 with headerHeight 60 tests 160.
			if (topPosition != i && adapter.isHeaderPosition(parent.getChildAdapterPosition(child))) {
				testTop += headerHeight - child.height
			}

			// Children at or above the list top fall back to their real bottom.
			if (child.top <= 0) {
				testTop = child.bottom
			}

			// Returns the first child whose top is at or above the header's bottom edge and whose
			// tested bottom is below it.
			if (testTop > topHeaderHeight && child.top <= topHeaderHeight) {
				return child
			}
		}

		return null
	}

	private fun drawPushedHeader(c: Canvas, headerView: View, nextView: View) {
		c.save()
		// With a 60 px header and the next header's top at 40, it is drawn at y = -20, so only its
		// lower 20 px remain visible.
		c.translate(0f, (nextView.top - headerView.height).toFloat())
		headerView.draw(c)
		c.restore()
	}

	override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
		super.onDrawOver(c, parent, state)

		// Nothing is drawn while the list is empty or its first child has no adapter position.
		val topView = parent.getChildAt(0) ?: return
		val topChildPosition = parent.getChildAdapterPosition(topView)

		if (topChildPosition == RecyclerView.NO_POSITION) return

		stickyPosition = adapter.findHeaderPosition(topChildPosition)
		// A fresh header view is requested from the callbacks on every draw pass.
		val headerView = adapter.createHeaderView(parent, stickyPosition)

		measureAndLayout(parent, headerView)

		val nextView = findStickyView(parent, headerView.bottom, stickyPosition)

		if (nextView != null) {
			if (adapter.isHeaderPosition(parent.getChildAdapterPosition(nextView))) {
				drawPushedHeader(c, headerView, nextView)
				return
			}
		}
		drawView(c, headerView)
	}

	interface StickyHeaderCallbacks {
		fun findHeaderPosition(position: Int) : Int
		fun isHeaderPosition(position: Int) : Boolean
		fun createHeaderView(parent: ViewGroup, position: Int) : View
		fun onHeaderClick(position: Int)
	}

}
