/*
 * Defines the queries a challenge-list UI makes of its presenter, each keyed by a status string so
 * that one presenter serves several lists.
 */
package app.challenges

import app.challenge.ChallengeItem
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.base.Presenter

interface ChallengesPresenterContract : Presenter<ChallengesView> {

    fun getEmptyViewVisibility(index: Int, status: String): Int

    fun getItemCount(status: String): Int

    fun bindItem(view: ItemBinder<ChallengeItem>, position: Int, status: String)

    fun onItemClicked(position: Int, status: String)

}
