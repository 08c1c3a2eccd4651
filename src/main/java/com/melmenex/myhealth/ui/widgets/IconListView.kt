/*
 * Draws a horizontal row of icons, filled ones first and empty ones after, using counts from
 * attributes or setCounts. Every change rebuilds the whole row from scratch.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.main.AppThemeAttrs
import com.melmenex.myhealth.util.dpToPxInt
import kotlin.math.max

class IconListView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {
    private var filledCount = 0

    private var emptyIconRes: Int = -1
    private var filledIconRes: Int = -1
    /**
     * -1 means no total was given, so the row length falls back to filledCount.
     */
    private var totalCount: Int = -1

    init {
        orientation = HORIZONTAL
        val a = context.obtainStyledAttributes(
            attrs,
            AppThemeAttrs.IconListView
        )
        filledCount = a.getInt(
            0,
            0
        )
        emptyIconRes = a.getResourceId(
            2,
            -1
        )
        filledIconRes = a
            .getResourceId(
                1,
                -1
            )
        totalCount = a.getInt(
            3,
            -1
        )
        a.recycle()
        rebuildIcons()
    }

    private fun resolveIconRes(index: Int): Int {
        return if (index < filledCount) {
            filledIconRes
        } else emptyIconRes
    }

    private fun rebuildIcons() {
        removeAllViews()
        // For example, filled 2 and total 5 give five icons, with indices 0 and 1 filled. Filled 6
        // and total 4 give six filled icons. If both are 0 or less, the row stays empty.
        val iconCount = max(filledCount, totalCount)
        if (iconCount <= 0) return
        for (index in 0 until iconCount) {
            val icon = ImageView(context).apply {
                setImageResource(resolveIconRes(index))
            }
            // Every icon, the first included, gets an 8dp start margin once addView has given it
            // layout params.
            addView(icon)
            (icon.layoutParams as? ViewGroup.MarginLayoutParams)
                ?.marginStart = dpToPxInt(8)
        }

    }

    fun setCounts(filled: Int, total: Int? = null) {
        // A null total keeps the previous total, while the filled count is always replaced.
        total?.let { totalCount = it }
        filledCount = filled
        rebuildIcons()
    }
}
