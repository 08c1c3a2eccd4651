/*
 * Shows the records the primary individual shares, and lets the user add a share by email or
 * remove one by id. Each user action, and each attach, launches a coroutine that calls the
 * identity service and awaits the result. Results go to the attached view, if one is present. A
 * successful add reloads the list, and so does every removal attempt.
 */
package app.sharing

import app.api.toErrorResponse
import app.data.DataManager
import logging.Logger
import app.prefs.PrefKey
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.sharing.getSharingRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class SharingPresenter(
    private val dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<SharedRecordsView>(dataManager, i18n, dispatcher) {

    /**
     * The id is read from stored preferences on every call, so a changed value takes effect on the
     * next load or share.
     */
    private fun getPrimaryIndividualId(): String {
        return dataManager.nutritionService.getString(
            PrefKey.PRIMARY_INDIVIDUAL_ID,
            ""
        )
    }

    private suspend fun loadSharedData() {
        val individualId = getPrimaryIndividualId()
        // runCatching with await turns a failed request into a Result, so the failure is handled
        // below instead of reaching the coroutine scope.
        val result = runCatching {
            dataManager.sessionStore.identity.getSharedIndividuals(individualId).await()
        }

        result.onSuccess { sharedRecords ->
            // Records not shared with a user come first, then those shared with a user
            view?.showSharedRecords(ArrayList(
                sharedRecords.data.filter { it.attributes.sharedWithDetails?.type != "user" } +
                        sharedRecords.data.filter { it.attributes.sharedWithDetails?.type == "user" }
            ))
        }
        result.onFailure { error ->
            view?.showShareStatus(localize(R.string.somethingWentWrongLoadingSharedIndividuals), true)
            Logger.error(error)
        }
    }

    private suspend fun share(email: String) {
        val sharingRequest = getSharingRequest(getPrimaryIndividualId(), email)
        val result = runCatching {
            dataManager.sessionStore.identity.createSharedIndividual(sharingRequest).await()
        }

        result.onSuccess {
            // On success the view receives the email just shared, then the list is reloaded so the
            // new share appears.
            view?.showShareError(email)
            loadSharedData()
        }
        result.onFailure { error ->
            recordEvent(ApiError(error))
            // Each parsed error code is checked in order, and the first known code shows its
            // message. For example, with errors [X, SharedWithEmailNotFound], X is skipped and the
            // email-not-found message is shown. The return leaves share entirely, which skips the
            // generic message. Unknown codes, or an error that does not parse, fall through to the
            // generic sharing error.
            error.toErrorResponse()?.let { errorResponse ->
                errorResponse.errors.forEach {
                    when (it.code) {
                        "AlreadyShared" -> {
                            view?.showShareLink(
                                localize(
                                    R.string.sharingAlreadySharedError,
                                    mapOf("email" to email)
                                )
                            )
                            return
                        }
                        "SharedWithEmailNotFound" -> {
                            view?.showShareLink(
                                localize(
                                    R.string.sharingEmailNotFoundError
                                )
                            )
                            return
                        }
                    }
                }
            }
            view?.showShareLink(localize(R.string.sharingError))
        }
    }

    private suspend fun stopSharing(id: String) {
        val result = runCatching {
            dataManager.sessionStore.identity.deleteSharedIndividual(id).await()
        }
        result.onSuccess {
            loadSharedData()
        }
        result.onFailure { error ->
            recordEvent(ApiError(error))
            view?.showShareStatus(localize(R.string.somethingWentWrongStoppingSharing), false)
            // Reloads so the list shows the sharing as still active.
            loadSharedData()
        }
    }

    override fun attach(view: SharedRecordsView) {
        super.attach(view)
        // Each attach launches a fresh load, so reattaching refetches the list.
        launch {
            loadSharedData()
        }
    }

    fun retry() {
        // Reruns the same load, for example after the loading error message.
        launch { loadSharedData() }
    }

    fun shareClicked(email: String) {
        launch { share(email) }
    }

    fun stopSharingClicked(individualId: String) {
        // The id is passed unchanged to deleteSharedIndividual.
        launch { stopSharing(individualId) }
    }

}
