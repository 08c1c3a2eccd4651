/*
 * Lists what the presenter can ask of the home screen: set the greeting and avatar images, refresh
 * feed rows, show dialogs and the call button, and navigate to other sections. In HomeFragment,
 * the Int image parameters go directly to setImageResource or setBackgroundResource, so they are
 * resource ids. The open methods carry only a target and ids, and how each target is shown is left
 * to the implementing view.
 */
package home

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator
import navigation.Navigator
import org.threeten.bp.LocalTime

interface HomeView : InternalNameProvider, ErrorHandler, LoadingIndicator {
    fun setGreeting(greeting: String, boldParts: List<String>)
    fun setAvatarBackground(image: Int)
    fun loadAvatar(photo: String)
    fun setAvatarImage(image: Int)
    fun setBackgroundResource(image: Int)
    fun shareApp()
    fun showToast(s: String?)
    fun openChartDetails(chartType: String)
    /**
     * The position is an adapter position; HomeFragment posts the update instead of applying it at
     * once.
     */
    fun notifyItemChanged(position: Int)
    fun notifyDataChanged()
    fun showChartPicker()
    fun showMeasureDialog()
    fun showAddChartDialog(chartType: String, onAdded: () -> Unit)
    fun openActionDetail(id: String)
    fun openTodoDetail(id: String)
    fun acknowledgeNotifications()
    fun openActionById(id: String)
    fun openAddDevice()
    fun openCarePlanDetail(id: String)
    fun openAppointmentDetail(id: String)
    fun openMedicationDetail(statementId: String, schedulerId: String)
    fun setBorderImage(image: Int)
    fun showInterviewDialog(id: String, questionId: String, mandatory: Boolean)
    fun openUrl(url: String)
    /**
     * onTimeChosen gets the picked time, or null if the dialog is cancelled.
     */
    fun showScheduleDialog(title: String, scheduledTime: LocalTime, onTimeChosen: (LocalTime?) -> Unit)
    fun showCallButton()
    fun hideCallButton()

    fun openTodos()
    fun openActions()
    fun openSynoDor()
    fun openAppointments()
    fun openMedications()
    fun openNutrition()
    fun openNutritionPlan()
    fun openTestResults()
    fun openChallenges()
    fun openActionList()
    fun openJournal()
    /**
     * Opens a navigation target chosen at run time, as the fixed open methods do for their own
     * targets.
     */
    fun openTarget(target: Navigator.NavigationTarget)
    fun openLearning()
}
