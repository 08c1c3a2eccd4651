/*
 * Renders a labelled section of item views. The secondary constructor sets the label and picks the
 * container: this vertical layout when there is exactly one item, otherwise the grid from the
 * inflated layout. It then pads that container and adds one view per item, with margins and, for
 * grid items, a weighted column spec. Items not marked fixed are registered for the activity's
 * context menu.
 */
package app.moresection

import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import app.main.AppThemeAttrs
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeDimension
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R
import ui.moreitem.MoreItem
import ui.moreitem.MoreItemView

class MoreSectionView(private val activity: BaseActivity): LinearLayout(activity) {

    private var item: MoreItem? = null

    init {
        inflate(context, R.layout.more_section_view, this)
        orientation = VERTICAL
    }

    private fun applyPadding(group: ViewGroup, spacing: Int) {
        // Subtracts the item spacing from the theme dimension, so the padding plus each child's
        // margin adds back up to that dimension at the edges.
        val padding = context.getThemeDimension(AppThemeAttrs.BaseAppTheme, 57).toInt() - spacing

        // Clears earlier children of the grid so items are not added twice; this view keeps its label.
        if (group !== this) group.removeAllViews()
        group.setPadding(padding, padding, padding, padding)
        // Lets children draw into the padded area instead of being cut off at it.
        group.clipToPadding = false
    }

    private fun dispatchClick(listener: (String) -> Unit) {
        // Reports an empty name when no item is set.
        val name = item?.name ?: ""
        listener(name)
    }

    private fun getGridLayout(): GridLayout? {
        // Returns null instead of throwing when the view under this id is not a GridLayout.
        return try {
            findViewById<GridLayout>(R.id.moreSectionViewLayout)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getLabelTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.moreSectionViewName)
        } catch (e: ClassCastException) {
            null
        }
    }

    fun setOnClickListener(listener: (String) -> Unit) {
        // Offers a string callback in place of a View argument and routes every click through
        // dispatchClick.
        super.setOnClickListener { dispatchClick(listener) }
    }

    constructor(activity: BaseActivity, displayName: String, items: List<MoreItem>, listener: (String) -> Unit): this(activity) {
        getLabelTextView()?.let { textView ->
            textView.setTextOrRender(displayName)
        }

        // With exactly one item, the views go straight into this layout below the label. Two or
        // more items go into the grid.
        val singleRow = items.size == 1
        // Passed on to each MoreItemView: 0 for a single item, otherwise 1.
        val singleRowValue = if (singleRow) 0 else 1

        (if (singleRow) this as ViewGroup else getGridLayout())?.let { group ->
            val spacing = this.dpToPxInt(5)

            // Must run before adding items, because it empties the grid of earlier children.
            applyPadding(group, spacing)

            for ((i, item) in items.withIndex()) {
                // Indexes 0 and 1 get no top margin. Index 2 and later get the spacing, for
                // example 5 dp converted to pixels.
                val topMargin = if (i < 2) 0 else spacing
                val itemView = MoreItemView(activity, item, singleRowValue, listener)
                group.addView(itemView)
                if (!item.isFixed) {
                    activity.registerForContextMenu(itemView)
                }

                if (singleRow) {
                    itemView.layoutParams.let { params ->
                        if (params is LayoutParams) {
                            params.setMargins(spacing, topMargin, spacing, spacing)
                        }
                    }
                } else {
                    itemView.layoutParams.let { params ->
                        if (params is GridLayout.LayoutParams) {
                            // A zero width with a column weight of .5 lets the grid share its
                            // width by weight instead of sizing columns to content.
                            params.width = 0
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, .5f)
                            params.setMargins(spacing, topMargin, spacing, spacing)
                        }
                    }
                }
            }
        }
    }
}
