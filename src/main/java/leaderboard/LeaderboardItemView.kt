/*
 * Inflates the leaderboard item layout into itself and fills its rank, name and points text views
 * from a LeaderboardItem when setItem is called. The view takes the parent's full width and wraps
 * its content's height.
 */
package leaderboard

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.applyBoldSpans
import com.centivo.participant.R

/**
 * View for presenting a [LeaderboardItem]
 */
class LeaderboardItemView(parent: ViewGroup) : ConstraintLayout(parent.context), ItemBinder<LeaderboardItem> {

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // layout is a getter with no backing field, so it can be read here even though it is
        // declared below this block.
        View.inflate(context, layout, this)
    }

    /**
     * Looked up by id on every access rather than cached. It is null when the view is missing or
     * is not a BetterTextView.
     */
    private val nameTextView: BetterTextView?
        get() {
            return try {
                findViewById<View>(R.id.leaderboardItemViewName) as? BetterTextView
            } catch (e: ClassCastException) {
                null
            }
        }

    private val pointsTextView: BetterTextView?
        get() {
            return try {
                findViewById<View>(R.id.leaderboardItemViewPoints) as? BetterTextView
            } catch (e: ClassCastException) {
                null
            }
        }

    private val rankTextView: BetterTextView?
        get() {
            return try {
                findViewById<View>(R.id.leaderboardItemViewRank) as? BetterTextView
            } catch (e: ClassCastException) {
                null
            }
        }

    private val layout: Int
        get() = R.layout.leaderboard_item_view

    /**
     * Any text view that cannot be found is skipped. The name is passed through applyBoldSpans
     * with boldName, which marks the part of the name to show in bold.
     */
    override fun setItem(item: LeaderboardItem) {
        rankTextView?.text = item.rank

        nameTextView?.text = item.name.applyBoldSpans(item.boldName)

        pointsTextView?.text = item.points
    }
}
