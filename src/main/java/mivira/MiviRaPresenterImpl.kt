/*
 * Presenter for a screen where the user writes, edits or deletes one wellness-vision goal stored
 * through the care DB API. attach picks create or edit mode from the id it receives, and in edit
 * mode loads the stored description into the view. onVisionChanged keeps the latest text in
 * description and enables or disables saving against a length limit. Save, delete and load each
 * launch a coroutine that awaits one API call, then updates the view; any failure is recorded as
 * an ApiError event and shown as a localized alert.
 */
package mivira

import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.Goal
import com.melmenex.myhealth.models.caredb.PatchGoal
import com.melmenex.myhealth.models.caredb.PostGoal
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class MiviRaPresenterImpl(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<MiviRaView>(dataManager, i18n, dispatcher, Page.MiviRaCreate), MiviRaPresenter {
    /**
     * Read once from the session store when the presenter is built.
     */
    private val api = dataManager.sessionStore.careDbApi
    /**
     * Empty means a new goal is being written. A non-empty id switches attach, onSaveClicked and
     * page to edit mode.
     */
    private var goalId: String = ""
    /**
     * Latest text from onVisionChanged; create and update send this value, so it stays empty if
     * the user never typed.
     */
    private var description = ""

    companion object {
        /**
         * The counter appears at 9989 characters (9999 - 10). 9998 characters leave 1 and show the
         * singular message, 9999 leave 0 and still allow saving, and 10001 leave -2 and show a "2
         * too many" error.
         */
        private const val MAX_VISION_LEN = 9999
    }

    private suspend fun createGoal() {
        // Builds a "goals" record holding the text, the individual id from prefs and the
        // "wellness-vision" goal type.
        val postRecord = PostRecord("goals", PostGoal(description, prefs.individualId, "wellness-vision"))
        val postRequest = PostRequest(postRecord)

        // The error is kept and handled after the try, so both outcomes share one place for the
        // view updates; any Throwable from await takes the failure branch.
        var error: Throwable? = null
        try {
            api.createGoal(postRequest).await()
        } catch (e: Throwable) {
            error = e
        }
        if (error == null) {
            // Ends the showLoading started in onSaveClicked, then closes the screen.
            view?.hideLoading()
            view?.close()
        } else {
            recordEvent(ApiError(error))
            view?.hideLoading()
            view?.showAlert(localize(R.string.miviRaErrorCreate))
        }
    }

    private suspend fun deleteGoal() {
        var error: Throwable? = null
        try {
            api.deleteGoal(goalId).await()
        } catch (e: Throwable) {
            error = e
        }
        if (error == null) {
            // Uses setLoading2, pairing with setLoading2(true) in onDeleteClicked; both branches
            // also dismiss the confirm dialog.
            view?.setLoading2(false)
            view?.dismissConfirmDialog()
            view?.close()
        } else {
            recordEvent(ApiError(error))
            view?.setLoading2(false)
            view?.dismissConfirmDialog()
            view?.showAlert(localize(R.string.miviRaErrorDelete))
        }
    }

    /**
     * The parameter shadows the goalId field but holds the same value passed from attach.
     */
    private suspend fun fetchGoal(goalId: String) {

        view?.showLoading()

        var error: Throwable? = null
        var json: Response<Goal>? = null
        try {
            json = api.getGoal(goalId).await()
        } catch (e: Throwable) {
            error = e
        }
        if (error == null) {
            view?.hideLoading()
            // json is non-null here, because it is only left null when await threw.
            view?.showVision((json!!.data.attributes as Goal).description)
        } else {
            recordEvent(ApiError(error))
            view?.hideLoading()
            view?.showAlert(localize(R.string.miviRaErrorLoading))
        }
    }

    private suspend fun updateGoal() {
        // The patch carries only the description, addressed by goalId and the "goals" type.
        val patchRecord = Record(PatchGoal(description), goalId, "goals")
        val patchRequest = PatchRequest(patchRecord)

        var error: Throwable? = null
        try {
            api.patchGoal(goalId, patchRequest).await()
        } catch (e: Throwable) {
            error = e
        }
        if (error == null) {
            view?.hideLoading()
            view?.close()
        } else {
            recordEvent(ApiError(error))
            view?.hideLoading()
            view?.showAlert(localize(R.string.miviRaErrorUpdate))
        }
    }

    override fun attach(view: MiviRaView, id: String?) {
        // A null id is turned into the empty string, which means create mode. It is set before
        // super.attach, so page already reports the right mode while the base attach runs.
        this.goalId = id ?: ""
        super.attach(view)

        if (goalId.isEmpty()) {
            view.hideDeleteButton()
            view.setTitle(localize(R.string.miviRaCreate))
        } else {
            // Runs in the background while the view shows its edit title and delete button.
            launch { fetchGoal(goalId) }
            view.showDeleteButton()
            view.setTitle(localize(R.string.miviRaEdit))
        }
    }

    override fun onVisionChanged(value: String?) {
        description = value ?: ""
        // Count characters only once the text is within 10 of the limit
        if (description.length >= MAX_VISION_LEN - 10) {
            val remainingLen = MAX_VISION_LEN - description.length
            // Zero remaining still counts as valid, so exactly 9999 characters can be saved.
            if (remainingLen >= 0) {
                view?.showError(null)
                val params = mapOf("count" to remainingLen.toString())
                if (remainingLen == 1) {
                    view?.showMessage(localize(R.string.maximumLengthCountRemainingSingular, params))
                } else {
                    view?.showMessage(localize(R.string.maximumLengthCountRemainingPlural, params))
                }
                view?.enableSave()
            } else {
                view?.showMessage(null)
                // Negated so the message shows a positive overflow count.
                val params = mapOf("count" to (remainingLen * -1).toString())
                if (remainingLen == -1) {
                    view?.showError(localize(R.string.maximumLengthCountTooManySingular, params))
                } else {
                    view?.showError(localize(R.string.maximumLengthCountTooManyPlural, params))
                }
                view?.disableSave()
            }
        } else {
            // Below the threshold, any earlier counter or error is cleared.
            view?.enableSave()
            view?.showError(null)
            view?.showMessage(null)
        }
    }

    override fun onSaveClicked() {

        recordEvent(ButtonTap(Button.Save))

        // Shown before launching, and each save branch hides it on success or failure.
        view?.showLoading()
        if (goalId.isEmpty()) {
            launch { createGoal() }
        } else {
            launch { updateGoal() }
        }
    }

    override fun onDeleteClicked() {

        recordEvent(ButtonTap(Button.Delete))

        view?.showConfirmDialog(
            localize(R.string.pleaseConfirm),
            localize(R.string.miviRaConfirmDelete)
        ) {
            // Runs only when the user confirms the dialog.
            view?.setLoading2(true)
            launch { deleteGoal() }
        }
    }

    /**
     * Computed on each read, so it follows goalId as attach sets it.
     */
    override val page: Page
        get() = if (goalId.isEmpty()) Page.MiviRaCreate else Page.MiviRaEdit
}
