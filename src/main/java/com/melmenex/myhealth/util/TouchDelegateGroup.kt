/*
 * A TouchDelegate that passes touches on to several child delegates. On ACTION_DOWN the first
 * delegate that accepts the event becomes active. Later MOVE, UP and CANCEL events go only to that
 * delegate until UP or CANCEL clears it. The base is built with an empty rect and the given view,
 * and onTouchEvent is overridden, so the group itself claims no area. Delegates only take part
 * once added with addDelegate.
 */
package com.melmenex.myhealth.util

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

class TouchDelegateGroup(uselessHackyView: View) : TouchDelegate(emptyRect, uselessHackyView) {

    private val delegates = ArrayList<TouchDelegate>()
    private var activeDelegate: TouchDelegate? = null

    // ----- public functions

    fun addDelegate(touchDelegate: TouchDelegate) {
        delegates.add(touchDelegate)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // ----- define local variables
        var retValue = false

        // Uses action rather than the masked action, so pointer events with index bits match no
        // branch and return false.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                delegates.firstOrNull { delegate ->
                    when (delegate.onTouchEvent(event)) {
                        true -> {
                            activeDelegate = delegate
                            // A non-local return out of the inline firstOrNull, so a claimed down
                            // returns true at once; if no delegate claims it, retValue stays
                            // false.
                            return true
                        }
                        else -> false
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                retValue = activeDelegate?.onTouchEvent(event) ?: false
                activeDelegate = null
            }
            MotionEvent.ACTION_MOVE -> {
                retValue = activeDelegate?.onTouchEvent(event) ?: false
            }
            MotionEvent.ACTION_CANCEL -> {
                retValue = activeDelegate?.onTouchEvent(event) ?: false
                activeDelegate = null
            }
        }

        return retValue
    }

    companion object {
        private val emptyRect = Rect()
    }
}
