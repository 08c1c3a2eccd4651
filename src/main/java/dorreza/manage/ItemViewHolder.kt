/*
 * Binds one dashboard row on a manage screen. A Tile row shows a name, a favourite toggle and an
 * optional source button, while a Title row shows a heading and an optional subtitle. Taps on the
 * toggle and the source button go to the shared presenter, keyed by the tile's type. highlight and
 * unhighlight change the row's padding to mark it.
 */
package dorreza.manage

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dashboard.DashboardItem
import app.ui.highlight.Highlightable
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

/**
 * Binds either a Tile or a Title into one layout. Every view getter calls findViewById on
 * each access, so a missing id gives null and that step is skipped.
 */
class ItemViewHolder(view: View, private val presenter: ManageDorreZaPresenter) : RecyclerView.ViewHolder(view),
    ItemBinder<DashboardItem>,
    Highlightable {
    private val layout: LinearLayout?
        get() = itemView.findViewById(R.id.item)

    /**
     * Public, unlike the other view getters, so code outside the holder can reach the handle.
     */
    val dragHandle: ImageButton?
        get() = itemView.findViewById(R.id.dragHandle)

    private val nameView: TextView?
        get() = itemView.findViewById(R.id.name)

    private val sourceButton: Button?
        get() = itemView.findViewById(R.id.sourceButton)

    private val subtitleView: TextView?
        get() = itemView.findViewById(R.id.subtitle)

    private val titleView: TextView?
        get() = itemView.findViewById(R.id.title)

    private val favoriteToggle: CheckboxView?
        get() = itemView.findViewById(R.id.toggleFavorite)

    /**
     * The toggle listener is replaced on every bind, so a recycled holder reports changes for the
     * current tile's type.
     */
    private fun bindToggleItem(item: DashboardItem.Tile) {
        nameView?.text = item.name

        favoriteToggle?.let { toggle ->
            toggle.setChecked(item.isFavorite)
            toggle.setOnCheckChangeListener { _, isChecked ->
                presenter.updateFavorite(item.type, isChecked)
            }
        }

        sourceButton?.let { source ->
            if (item.source.isEmpty()) {
                source.hideView()
            } else {
                source.showView()
                source.text = item.source
                source.setOnClickListener {
                    presenter.onDataSourceClicked(item.type)
                }
            }
        }
    }

    private fun bindTitleItem(item: DashboardItem.Title) {
        titleView?.let {
            it.text = item.title
        }
        subtitleView?.let {
            // Hidden when empty; e.g. a Title whose subtitle is "" shows only the heading line.
            if (item.subtitle.isNotEmpty()) {
                it.text = item.subtitle
                it.showView()
            } else {
                it.hideView()
            }
        }
    }

    override fun highlight() {
        // setPadding takes pixels, so the highlighted row gains four pixels on each side;
        // unhighlight puts it back to zero.
        layout?.setPadding(4, 4, 4, 4)
    }

    override fun unhighlight() {
        layout?.setPadding(0, 0, 0, 0)
    }

    override fun setItem(item: DashboardItem) {
        // Any DashboardItem that is neither a Tile nor a Title leaves the row as it was.
        if (item is DashboardItem.Tile) {
            bindToggleItem(item)
        } else if (item is DashboardItem.Title) {
            bindTitleItem(item)
        }
    }
}
