/*
 * A card section with a header button, an optional subheader and a body that shows either a
 * RecyclerView list or an empty-state view. Layout attributes supply the title, subtitle,
 * empty-state content and the collapsible and expanded flags during construction. Header clicks
 * flip expanded, and updateContentVisibility then picks which body view to show. Callers give it
 * data through setListAdapter and call refreshList after data changes so the empty state can
 * switch on or off.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.ui.widgets.recyclerview.VerticalSpaceDecoration
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setCompoundDrawablesIntrinsic
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView

class SectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = com.google.android.material.R.attr.materialCardViewStyle) : MaterialCardView(context, attrs, defStyleAttr) {
    /**
     * When false, header clicks are ignored and the header carries no arrow icon.
     */
    private var collapsible = true

    private var expanded = false

    init {
        // Inflation must come first: every property setter below reaches its child view through
        // findViewById and would find nothing before it.
        inflate(context, R.layout.section_view, this)
        // Indices into the SectionView styleable
        context.obtainStyledAttributes(attrs, R.styleable.SectionView).run {
            title = getText(7)?.toString()
            subtitle = getText(6)?.toString()
            noDataImageResource = getResourceId(3, -1)
            noDataTitle = getText(5)?.toString()
            noDataMessage = getText(4)?.toString()
            collapsible = getBoolean(0, true)
            // Defaults to the opposite of collapsible, so a section declared non-collapsible
            // starts expanded and, since clicks are ignored, stays expanded.
            expanded = getBoolean(1, !collapsible)
            recycle()
        }
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        }
        // Runs after the attributes are read so the icon reflects the final collapsible and
        // expanded values.
        setupHeaderButton()
        // No adapter is set yet, so an expanded section shows the list view here, not the empty
        // state.
        updateContentVisibility()
    }

    // Null when the view is missing or not of the expected type
    private val headerButton
        get() = try {
            findViewById<View>(R.id.sectionViewHeader) as? Button
        } catch (e: ClassCastException) {
            null
        }

    private val emptyStateView
        get() = try {
            findViewById<View>(R.id.sectionViewEmptyState) as? EmptyStateView
        } catch (e: ClassCastException) {
            null
        }

    private val recyclerView
        get() = try {
            findViewById<View>(R.id.sectionViewList) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }

    private val subHeaderTextView
        get() = try {
            findViewById<View>(R.id.sectionViewSubHeader) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun onHeaderClicked() {
        if (collapsible) {
            expanded = !expanded
            updateHeaderIcon()
            updateContentVisibility()
        }
    }

    private fun setupHeaderButton() {
        headerButton?.setOnClickListener { onHeaderClicked() }
        updateHeaderIcon()
    }

    private fun updateHeaderIcon() {
        if (!collapsible) {
            headerButton.setCompoundDrawablesIntrinsic()
            return
        }
        // Expanded shows the down arrow and collapsed the up arrow, both placed on the header's
        // right side.
        val expandCollapseDrawableResource = if (expanded) {
            R.drawable.ic_arrow_down_dusk_blue
        } else {
            R.drawable.ic_arrow_up_dusk_blue
        }
        headerButton.setCompoundDrawablesIntrinsic(right = expandCollapseDrawableResource)
    }

    private fun updateContentVisibility() {
        if (expanded) {
            // True only when an adapter exists and holds zero items; with no adapter the
            // comparison is null == 0, which is false, so the list stays visible.
            val showEmptyState = recyclerView?.adapter?.itemCount == 0
            emptyStateView?.visibility = if (showEmptyState) VISIBLE else GONE
            recyclerView?.visibility = if (showEmptyState) GONE else VISIBLE
        } else {
            // Collapsed hides both body views whatever the item count.
            emptyStateView?.hideView()
            recyclerView?.hideView()
        }
    }

    var title: String?
        get() = headerButton?.text?.toString()
        set(value) {
            headerButton?.text = value
        }

    var subtitle: String?
        get() = subHeaderTextView?.text?.toString()
        set(value) {
            subHeaderTextView?.setTextOrHide(value)
        }

    var noDataTitle: String?
        get() = emptyStateView?.title
        set(value) {
            // A null value is passed on as an empty string.
            emptyStateView?.title = value ?: ""
        }

    var noDataMessage: String?
        get() = emptyStateView?.message
        set(value) {
            emptyStateView?.message = value ?: ""
        }

    @get:DrawableRes
    var noDataImageResource: Int
        get() = emptyStateView?.imageResource ?: -1
        set(value) {
            // -1 means no image: the getter reports -1 when the empty-state view or its image is
            // missing, and setting -1 passes null to clear the image.
            emptyStateView?.imageResource = if (value == -1) null else value
        }

    /**
     * dividerResource goes straight to dpToPxInt, so for example 8 adds a VerticalSpaceDecoration
     * of dpToPxInt(8) pixels; 0 or less adds only the divider decoration. A null backgroundColor
     * leaves the list background unchanged.
     */
    fun <VH : RecyclerView.ViewHolder> setListAdapter(adapter: RecyclerView.Adapter<VH>, dividerResource: Int = 0, @ColorInt backgroundColor: Int? = null) {
        recyclerView?.apply {
            this.adapter = adapter
            addItemDecoration(DividerDecoration(this@SectionView.context))
            if (dividerResource > 0) {
                val height = dpToPxInt(dividerResource)
                addItemDecoration(VerticalSpaceDecoration(height))
            }
            backgroundColor?.let(this::setBackgroundColor)
        }
    }

    /**
     * Redraws one row only and does not revisit the empty-state choice, so use refreshList when
     * the item count may change.
     */
    fun refreshItem(position: Int) {
        recyclerView?.adapter?.notifyItemChanged(position)
    }

    fun refreshList() {
        recyclerView?.adapter?.notifyDataSetChanged()
        // Needed so a list that became empty or non-empty swaps places with the empty-state view.
        updateContentVisibility()
    }
}
