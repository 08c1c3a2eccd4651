/*
 * Caps a RecyclerView's measured height at a dimension read from its XML attributes at
 * construction, by rewriting the height spec passed to the normal measure pass.
 */
package com.melmenex.myhealth.ui.widgets.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.main.AppThemeAttrs

class MaxHeightRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

	private var maxHeight = 0

	init {
		val recyclerViewAttrs = this.context.obtainStyledAttributes(attrs, AppThemeAttrs.maxHeightRecyclerView)
		maxHeight = recyclerViewAttrs.getLayoutDimension(0, 0)
		recyclerViewAttrs.recycle()
	}

	@Override
	override fun onMeasure(widthSpec: Int, heightSpec: Int) {
		var measureHeightSpec = heightSpec
		// With zero (the default when the attribute is absent) or a negative value such as
		// match_parent (-1), the parent's spec is used; otherwise AT_MOST lets the list be shorter
		// but never taller than maxHeight.
		if (maxHeight > 0) {
			measureHeightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
		}
		super.onMeasure(widthSpec, measureHeightSpec)
	}
}
