package com.melmenex.myhealth.ui.widgets.recyclerview

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * onLoadMore receives pages 1, 2, 3 and so on, because currentPage starts at 0 and is incremented
 * before each call.
 */
abstract class EndlessScrollListener(
		layoutManager: LinearLayoutManager,
		private var direction: Edge = Edge.BOTTOM
) : RecyclerView.OnScrollListener() {
	/**
	 * Items from the edge at which the next load fires.
	 */
	private var visibleThreshold = 5
	private var currentPage: Int = 0
	private var previousTotalItemCount = 0
	/**
	 * This starts true, so nothing loads until the item count first grows above the previous
	 * count.
	 */
	private var loading = true
	private var layoutManager: RecyclerView.LayoutManager = layoutManager
	private val startingPageIndex = 0

	/**
	 * Returns 0 for an empty array.
	 */
	private fun findMax(lastPositions: IntArray): Int {
		var max = 0
		for ((index, value) in lastPositions.withIndex()) {
			if (index == 0) {
				max = value
			} else if (value > max) {
				max = value
			}
		}
		return max
	}

	// Defines the process for actually loading more data based on page
	abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

	override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
		// Get the relevant quantities
		val totalItemCount = layoutManager.itemCount
		val lastVisibleItemPosition: Int
		val firstVisibleItemPosition: Int
		// GridLayoutManager must be matched before LinearLayoutManager, because it extends it.
		when (layoutManager) {
			is StaggeredGridLayoutManager -> {
				val lastVisibleItemPositions = (layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
				val firstVisibleItemPositions = (layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)
				lastVisibleItemPosition = findMax(lastVisibleItemPositions)
				firstVisibleItemPosition = findMax(firstVisibleItemPositions)
			}
			is GridLayoutManager -> {
				lastVisibleItemPosition = (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
				firstVisibleItemPosition = (layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
			}
			is LinearLayoutManager -> {
				lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
				firstVisibleItemPosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
			}
			else -> {
				firstVisibleItemPosition = 0
				lastVisibleItemPosition = firstVisibleItemPosition
			}
		}
		// Check if we've scrolled near the end of the list.
		when (direction) {
			// Fires when the first visible position is below 5.
			Edge.TOP -> {
				// If the total item count dropped below the previous one, assume the
				// list is invalidated and should be reset back to initial state
				if (totalItemCount < previousTotalItemCount) {
					currentPage = startingPageIndex
					previousTotalItemCount = totalItemCount
					if (totalItemCount == 0) {
						loading = true
					}
				}
				// If it's still loading, we check to see if the dataset count has
				// changed, if so we conclude it has finished loading and update the current page
				// number and total item count.
				if (loading && totalItemCount > previousTotalItemCount) {
					loading = false
					previousTotalItemCount = totalItemCount
				}
				// If it isn't currently loading, we check to see if we have breached
				// the visibleThreshold and need to reload more data.
				// If we do need to reload some more data, we execute onLoadMore to fetch the data.
				if (!loading && firstVisibleItemPosition < visibleThreshold) {
					currentPage++
					onLoadMore(currentPage, totalItemCount, view)
					// Stays true until the count grows, which blocks repeat calls for the same
					// page.
					loading = true
				}
			}
			Edge.BOTTOM -> {
				// If the total item count dropped below the previous one, assume the
				// list is invalidated and should be reset back to initial state
				if (totalItemCount < previousTotalItemCount) {
					currentPage = startingPageIndex
					previousTotalItemCount = totalItemCount
					if (totalItemCount == 0) {
						loading = true
					}
				}
				// If it’s still loading, we check to see if the dataset count has
				// changed, if so we conclude it has finished loading and update the current page
				// number and total item count.
				if (loading && totalItemCount > previousTotalItemCount) {
					loading = false
					previousTotalItemCount = totalItemCount
				}
				// If it isn’t currently loading, we check to see if we have breached
				// the visibleThreshold and need to reload more data.
				// If we do need to reload some more data, we execute onLoadMore to fetch the data.
				if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
					currentPage++
					onLoadMore(currentPage, totalItemCount, view)
					loading = true
				}
			}
		}
	}

	// Resets the paging state back to the first page
	fun reset() {
		// Call this when the data is replaced, so that paging restarts and waits for the next
		// growth in count.
		this.currentPage = this.startingPageIndex
		this.previousTotalItemCount = 0
		this.loading = true
	}
}
