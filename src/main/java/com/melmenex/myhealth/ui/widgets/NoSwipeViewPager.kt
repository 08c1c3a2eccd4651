/*
 * A ViewPager that takes horizontal drags away from its children but never passes the events to
 * ViewPager's own touch handling, so dragging does not move pages. The swiping flag links the two
 * overrides: interception sets it once a move crosses the touch slop, and an up or cancel event
 * clears it.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.viewpager.widget.ViewPager
import kotlin.math.roundToInt

class NoSwipeViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    private var swiping = false

    // Horizontal distance between the oldest historical point of the event and its current point.
    private fun horizontalDistance(event: MotionEvent): Int {
        val historySize = event.historySize
        // An event with no batched history gives 0, which never exceeds the slop, so a drag is
        // detected only from a move that carries historical points.
        if (historySize < 1)
            return 0
        val startX: Float = event.getHistoricalX(0)
        val endX: Float = event.x
        return Math.abs((endX - startX).roundToInt())
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        when (event.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                swiping = false
                false
            }
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_SCROLL -> {
                when {
                    swiping -> {
                        true
                    }
                    // For example, with a slop of 16 px and history running from x=100 to a
                    // current x=120, the distance is 20 > 16. The gesture is claimed and later
                    // events go to onTouchEvent.
                    touchSlop < horizontalDistance(event) -> {
                        swiping = true
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
            else -> {
                false
            }
        }

    override fun onTouchEvent(event: MotionEvent): Boolean =
        when (event.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                swiping = false
                true
            }
            else -> {
                // Moves are reported as handled without calling super, so the pager consumes them
                // without scrolling.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_MOVE -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }
}
