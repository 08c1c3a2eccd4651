/*
 * Base for list item views: a full-width, wrap-height vertical LinearLayout that subclasses fill
 * by calling inflateLayout, which inflates their layout resource into the view itself.
 */
package com.melmenex.myhealth.ui.widgets.recyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

abstract class ItemLayoutView(parent: ViewGroup, protected val type: Int) : LinearLayout(parent.context) {

	init {
		orientation = LinearLayout.VERTICAL
		layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
	}

	protected abstract val layout: Int

	protected fun inflateLayout() {
		inflate(context, layout, this)
	}
}
