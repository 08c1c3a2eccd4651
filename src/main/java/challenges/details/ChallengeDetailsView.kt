/*
 * Declares what the challenge details presenter pushes to its screen: texts, dates, points, rank,
 * loading, pending and empty states.
 */
package challenges.details

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ChallengeDetailsView : InternalNameProvider, ErrorHandler {
    /**
     * oldSize and newSize bound the leaderboard rows that were just appended.
     */
    fun showItemsInserted(oldSize: Int, newSize: Int)

    fun showLoading2()

    fun showPoints(points: String)

    fun showDates(dateRange: String)

    fun showPendingState()

    fun showRankText(rankText: String)

    fun showEmptyState()

    fun setName(name: String)

    fun setDescription(description: String)
}
