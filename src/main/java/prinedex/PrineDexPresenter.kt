/*
 * Loads one goal from the care database API, tracks edits to its description, and saves it back
 * with a patch request. attach stores the goal id and starts the fetch, which fills the view's
 * input. Each text change updates goalText and checks it against a length limit, switching between
 * a remaining-count hint, an over-limit error and the state of the save action. save records a
 * tap, shows loading and sends goalText for the stored id. On success the screen closes; on
 * failure an API error event is logged and a localized message is shown.
 */
package prinedex

import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.Goal
import com.melmenex.myhealth.models.caredb.PatchGoal
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import app.api.CareDbApi
import app.data.DataManager
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class PrineDexPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<PrineDexView>(dataManager, i18n, dispatcher, Page.PrineDexEdit),
    PrineDexActions {

    private val api: CareDbApi = dataManager.sessionStore.careDbApi
    /**
     * Changes only through onGoalTextChanged; setGoal after the fetch updates the view, not this
     * field.
     */
    private var goalText: String = ""
    private var goalId: String = ""

    override fun attach(view: PrineDexView, id: String) {
        // The base attach must run first so the view is set when the fetch reports back.
        super.attach(view)
        this.goalId = id
        launch {
            fetchGoal(id)
        }
    }

    override fun save() {
        recordEvent(ButtonTap(Button.Save))
        // Loading is hidden in updateGoal on both the success and the failure path.
        view?.showLoading()
        launch {
            updateGoal()
        }
    }

    override fun onGoalTextChanged(value: String) {
        goalText = value
        // Feedback starts 10 characters before the limit of 9999. For example, 9995 characters
        // leaves 4, so a plural hint is shown and save stays enabled; 9998 leaves 1, which uses
        // the singular hint.
        if (value.length >= 9989) {
            val remaining = 9999 - goalText.length
            if (remaining >= 0) {
                view?.showGoalError(null)
                val counts = mapOf("count" to "$remaining")
                if (remaining == 1) {
                    view?.showCountMessage(localize(R.string.maximumLengthCountRemainingSingular, counts))
                } else {
                    view?.showCountMessage(localize(R.string.maximumLengthCountRemainingPlural, counts))
                }
                view?.enableSave()
            } else {
                view?.showCountMessage(null)
                // Turns the overshoot into a positive count, so 10001 characters gives 2 and the
                // plural too-many error, with save disabled.
                val plural = remaining * -1
                val counts = mapOf("count" to "$plural")
                if (plural == 1) {
                    view?.showGoalError(localize(R.string.maximumLengthCountTooManySingular, counts))
                } else {
                    view?.showGoalError(localize(R.string.maximumLengthCountTooManyPlural, counts))
                }
                view?.disableSave()
            }
        } else {
            // Below the threshold, all length feedback is cleared.
            view?.enableSave()
            view?.showGoalError(null)
            view?.showCountMessage(null)
        }
    }

    private suspend fun fetchGoal(goalId: String) {
        view?.showLoading()
        // runCatching turns a network or API failure into a Result, so the coroutine does not
        // throw.
        val result = runCatching { api.getGoal(goalId).await() }
        result.onSuccess {
            view?.hideLoading()
            // The attributes are treated as a Goal, and only its description reaches the view.
            val goal = (it.data.attributes as Goal)
            view?.setGoal(goal.description)
        }
        result.onFailure {
            recordEvent(ApiError(it))
            view?.hideLoading()
            view?.showError(localize(R.string.prineDexErrorLoading))
        }
    }

    private suspend fun updateGoal() {
        // The body is a single record of type goals that carries only the new description.
        val request = PatchRequest(Record(
            attributes = PatchGoal(
                description = goalText
            ),
            id = goalId,
            type = "goals"
        ))
        val result = runCatching {
            api.patchGoal(goalId, request).await()
        }
        result.onSuccess {
            view?.hideLoading()
            // Closing happens only after a successful patch; on failure the user stays on the
            // screen with the text intact.
            view?.close()
        }
        result.onFailure {
            recordEvent(ApiError(it))
            view?.hideLoading()
            view?.showError(localize(R.string.prineDexErrorUpdate))
        }
    }
}
