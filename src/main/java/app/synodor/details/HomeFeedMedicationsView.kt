/*
 * Declares the presenter operations for the medications list, tagged with
 * HomeFeedMedicationsActions as its view type. It covers list binding at a position, day and index
 * selection, scrolling, and the loading, error, empty and count states.
 */
package app.synodor.details

import app.ui.list.ItemBinder
import careplan.member.CarePlanMemberItem
import com.melmenex.myhealth.ui.base.TaggedPresenter

interface HomeFeedMedicationsView: TaggedPresenter<HomeFeedMedicationsActions> {

    fun updateMedications(binder: ItemBinder<CarePlanMemberItem>, position: Int)

    fun getDayIndex(): Int

    fun setSelectedIndex(index: Int)
    fun getItemCount(): Int
    fun getOffset(): Int
    fun scrollToPosition(position: Int)

    fun hideLoading()
    fun showError()
    fun showEmptyState()
    fun showScheduledMedications(binder: ItemBinder<CarePlanMemberItem>, position: Int)
    fun showMedications(binder: ItemBinder<CarePlanMemberItem>, position: Int)
    fun showMedicationCount(count: Int)

}
