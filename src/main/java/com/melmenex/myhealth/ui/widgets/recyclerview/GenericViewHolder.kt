/*
 * Wraps any View subtype as a RecyclerView holder, keeping it typed as contentView for binding.
 */
package com.melmenex.myhealth.ui.widgets.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GenericViewHolder<out T>(
		val contentView: T
) : RecyclerView.ViewHolder(contentView) where T : View
