/*
 * Loads the current individual's interviews and serves them to a two-tab list, where the completed
 * flag picks either the stopped or the running list. Attaching the view starts a fetch, and so
 * does dismissing the interview dialog. The loading flag and both lists are shared state that only
 * fetchSurveys rewrites. A click on a running survey opens the interview dialog straight away. A
 * click on a stopped survey first requests a retake, then opens the interview the server returns.
 */
package app.surveys

import app.data.DataManager
import app.surveys.items.SurveyItem
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.overlord.Interview
import com.melmenex.myhealth.models.overlord.InterviewRetakeRequest
import com.melmenex.myhealth.models.surveys.SurveyState
import com.melmenex.myhealth.ui.base.BasePresenter
import app.time.DateFormat
import com.melmenex.myhealth.util.DateTimeHelper
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class SurveysPresenterImpl(dataManager: DataManager, i18n: Localizer, dispatcher: CoroutineDispatcher) :
    BasePresenter<SurveysView>(dataManager, i18n, dispatcher),
    SurveysPresenter {
    private val surveysApi = dataManager.sessionStore.overlordApi
    private val runningSurveys = ArrayList<Record<Interview>>()
    private val stoppedSurveys = ArrayList<Record<Interview>>()
    /**
     * Starts true so the list shows placeholders before the first fetch finishes; bindItem and
     * onActionClicked ignore input while it is set.
     */
    private var loading = true

    override fun getItemCount(completed: Boolean): Int {
        // While loading, each tab reports three rows of view type 0 no matter how many surveys
        // exist.
        return if (loading) 3 else surveysFor(completed).size
    }

    override fun getItemViewType(position: Int, completed: Boolean): Int {
        return if (loading) 0 else 1
    }

    override fun bindItem(position: Int, view: ItemBinder<SurveyItem>, completed: Boolean) {
        if (loading) return
        val survey = surveysFor(completed).getOrNull(position) ?: return
        // Only the first question is checked, so null or empty questions give false.
        val hasAnswers = survey.attributes.questions
            ?.takeIf { it.isNotEmpty() }
            ?.first()
            ?.attributes?.answer != null

        // Completed surveys always offer a retake; running ones say continue once the first
        // question is answered, otherwise take.
        val buttonText = if (completed) {
            localize(R.string.retakeSurvey)
        } else if (hasAnswers) {
             localize(R.string.continueButton)
        } else {
            localize(R.string.takeSurvey)
        }

        // An empty display name falls back to the creation date, formatted as a medium date.
        val surveyName = if (survey.attributes.profileDisplayName.isNotEmpty()) {
            survey.attributes.profileDisplayName
        } else {
            DateTimeHelper.formatServerDateTime(survey.attributes.createdAt, DateFormat.DateMedium)
        }
        view.setItem(
            SurveyItem(
                actionExpanded = hasAnswers && !completed,
                actionText = buttonText,
                retakeable = !completed || survey.attributes.profileCanRetake,
                description = survey.attributes.profileDescription,
                program = survey.attributes.workflowtypeName?.takeUnless { it.isEmpty() }?.let { "${localize(R.string.program)}: $it" },
                title = surveyName
            )
        )
    }

    private fun surveysFor(completed: Boolean): ArrayList<Record<Interview>> {
        return if (completed) {
            stoppedSurveys
        } else {
            runningSurveys
        }
    }

    override fun attach(view: SurveysView) {
        super.attach(view)
        launch { fetchSurveys() }
    }

    override fun onActionClicked(position: Int, completed: Boolean) {
        if (loading) return
        val survey = surveysFor(completed).getOrNull(position) ?: return
        if (completed) {
            // The retake request uses the profile id, not the record id.
            launch { retakeSurvey(survey.attributes.profileId) }
        } else {
            openSurvey(survey)
        }
    }

    private fun openSurvey(survey: Record<Interview>) {
        // An active question takes priority; otherwise the dialog opens at the first unanswered
        // question, and if every question has an answer or the list is null, nothing opens.
        val activeId = survey.attributes.activeQuestionId
        if (activeId != null) {
            view?.showInterviewDialog(survey.id, activeId, survey.attributes.blocking)
        } else {
            val unanswered = survey.attributes.questions?.find { it.attributes.answer == null } ?: return
            view?.showInterviewDialog(survey.id, unanswered.id, survey.attributes.blocking)
        }
    }

    /** Refresh the interview list */
    private fun reload() {
        launch { fetchSurveys() }
    }

    override fun onDialogDismissed() = reload()

    private suspend fun fetchSurveys() {
        val userInfo = prefs.individualId
        // Setting loading and clearing the sections before the request puts the placeholders back
        // while it runs.
        loading = true
        view?.clearSections()
        try {
            val surveys = surveysApi.getInterviewsAsync(userInfo, true).await()

            loading = false

            runningSurveys.clear()
            stoppedSurveys.clear()

            // Records whose state is neither running nor stopped are dropped.
            for (survey in surveys.data) {
                if (survey.attributes.state == SurveyState.RUNNING.key) {
                    runningSurveys.add(survey)
                } else if (survey.attributes.state == SurveyState.STOPPED.key) {
                    stoppedSurveys.add(survey)
                }
            }
            view?.clearSections()
        } catch (e: Throwable) {
            // The lists are not cleared here, so whatever the last successful fetch stored stays
            // visible under the error, which offers a reload.
            loading = false
            view?.clearSections()
            view?.showErrorMessage(localize(R.string.somethingWentWrongLoadingSurveys)) { reload() }
            recordEvent(ApiError(e))
        }
    }

    private suspend fun retakeSurvey(id: String) {
        val retakeBody = InterviewRetakeRequest(prefs.individualId)
        try {
            val response = surveysApi.retakeInterview(id, retakeBody).await()
            openSurvey(response.data)
        } catch (e: Throwable) {
            recordEvent(ApiError(e))
            view?.showErrorMessage(localize(R.string.somethingWentWrongRetakingSurvey)) {
                 // A retry launches a new retake with the same profile id.
                 launch { retakeSurvey(id) }
            }
        }
    }
}
