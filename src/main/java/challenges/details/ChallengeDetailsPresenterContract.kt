/*
 * Lists what a challenge details screen calls on its presenter: lifecycle, leaderboard paging,
 * item count and row binding.
 */
package challenges.details

import app.ui.list.ItemBinder
import leaderboard.LeaderboardItem

interface ChallengeDetailsPresenterContract {

    fun detach()

    fun attach(view: ChallengeDetailsView, challengeId: String)

    fun bindItem(view: ItemBinder<LeaderboardItem>, position: Int)

    fun loadMore()

    fun getItemCount(): Int

}
