/*
 * Draws page dots under a RecyclerView. getItemOffsets reserves side insets and a bottom strip
 * under each item. onDraw centers one inactive dot per adapter item in that strip, then paints the
 * active dot over the dot of the first visible item. The active dot slides toward the next dot as
 * that item scrolls off. All sizes are pixels scaled by the system density at construction. The
 * single paint is recolored before each pass, so the inactive pass must run first. The adapter
 * must be non-null and the layout manager must be a LinearLayoutManager.
 */
package com.melmenex.myhealth.util

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PageIndicatorDecoration(
    @ColorInt private val dotColor: Int,
    @ColorInt private val inactiveDotColor: Int
) : RecyclerView.ItemDecoration() {

    // ----- private variables
    private val density = Resources.getSystem().displayMetrics.density

    // ----- private properties
    private val bottomMargin = (20 * density).toInt()
    /**
     * At density 2 this gives 20px dots, 18px gaps and a 40px bottom strip.
     */
    private val dotSize = 10 * density
    private val dotSpacing = 9 * density
    private val interpolator = AccelerateDecelerateInterpolator()
    private val paint = Paint()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.left = parent.dpToPxInt(16)
        outRect.right = parent.dpToPxInt(16)
        outRect.bottom = bottomMargin
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        // ----- Define Local Variables
        val itemCount = parent.adapter!!.itemCount
        // Width of the row: at density 2 with 3 items, 3*20 + 2*18 = 96px, so on a 1080px-wide
        // list the first dot center is at (1080-96)/2 = 492.
        val totalLength = (dotSize * itemCount) + Math.max(0, itemCount - 1) * dotSpacing
        val firstDotPosition = (parent.width.toFloat() - totalLength) / 2F
        // Dots sit at the middle of the bottom strip, e.g. y = 800 - 40/2 = 780 for an 800px-high
        // list at density 2.
        val dotYPosition = parent.height.toFloat() - bottomMargin.toFloat() / 2F

        // ----- Draw the dots
        drawInactiveDots(canvas, firstDotPosition, dotYPosition, itemCount)

        val layoutManager = parent.layoutManager as LinearLayoutManager
        val activePosition = layoutManager.findFirstVisibleItemPosition()

        if (activePosition == RecyclerView.NO_POSITION) { // The current position isn't visible so we don't draw
            return
        }

        // Assumes the first visible position has a laid-out view.
        val activeChild = layoutManager.findViewByPosition(activePosition)!!

        val left: Int = (activeChild.left)
        val width: Int = activeChild.width
        // Share of the active item scrolled off to the left: left -540 on a 1080px item gives 0.5,
        // and the interpolator keeps 0.5 at the midpoint.
        val progress: Float = interpolator.getInterpolation((left * -1).toFloat() / width.toFloat())

        drawActiveDot(canvas, firstDotPosition, dotYPosition, activePosition, progress)

    }

    private fun drawActiveDot(canvas: Canvas, firstDotPosition: Float, dotYPosition: Float, activePosition: Int, progress: Float) {
        // ----- draw the active indicator dot
        paint.color = dotColor
        // Center-to-center step between neighbouring dots.
        val singleDotDiameter = dotSize + dotSpacing

        if (progress == 0f) {
            canvas.drawCircle(firstDotPosition + singleDotDiameter * activePosition, dotYPosition, dotSize / 2F, paint)
        } else {
            // Offset equals progress * step, so progress 0.5 at density 2 moves the dot 19px,
            // halfway to the next dot.
            canvas.drawCircle(firstDotPosition + singleDotDiameter * activePosition + ((progress * dotSize) + dotSpacing * progress), dotYPosition, dotSize / 2F, paint)
        }
    }

    private fun drawInactiveDots(canvas: Canvas, firstDotPosition: Float, dotYPosition: Float, itemCount: Int) {
        // ----- set the inactive indicator dot color
        paint.color = inactiveDotColor

        // ----- draw the indicator dot for each page
        val singleDotDiameter = dotSize + dotSpacing
        var dotPosition = firstDotPosition
        var i = 0

        // The do-while runs its body before testing, so this guard keeps zero items from drawing a
        // dot.
        if (itemCount > 0) {
            do {
                canvas.drawCircle(dotPosition, dotYPosition, dotSize / 2F, paint)
                dotPosition += singleDotDiameter
            } while (++i < itemCount)
        }
    }

}
