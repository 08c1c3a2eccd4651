/*
 * Draws a themed drawable as a horizontal divider under each visible child except the last,
 * spanning the list between its left and right padding; the drawable is resolved once at
 * construction and reused on every draw pass.
 */
package com.melmenex.myhealth.ui.widgets.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.main.AppThemeAttrs
import com.melmenex.myhealth.util.getThemeResourceId

class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

	private var divider: Drawable? = null

	init {
		// The drawable comes from a resource id looked up through this theme attribute, so it
		// follows the active theme.
		val theme = AppThemeAttrs.BaseAppTheme
		// 46 is the attribute index within the BaseAppTheme styleable
		divider = ContextCompat.getDrawable(context, context.getThemeResourceId(theme, 46))
	}

	override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
		val left = parent.paddingLeft
		val right = parent.width - parent.paddingRight

		// Stopping one short of the child count leaves no divider under the last visible child.
		val childCount = parent.childCount - 1
		var i = 0
		while (i < childCount) {
			val child = parent.getChildAt(i)
			val params = child.layoutParams as RecyclerView.LayoutParams

			// No item offsets are reserved, so the divider is painted over whatever lies just
			// below the child's bottom margin.
			val top = child.bottom + params.bottomMargin
			val bottom = top + divider?.intrinsicHeight!!

			divider?.setBounds(left, top, right, bottom)
			divider?.draw(c)
			i++
		}
	}
}
