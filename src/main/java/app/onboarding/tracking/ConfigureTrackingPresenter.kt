/*
 * Loads the tracking options from the service when a view attaches, keeps the option keys the user
 * checks, and sends them back when the user submits. On cancel it sends an empty list instead. The
 * only shared state is selectedOptions: setOptionSelected changes it, each fetch clears it, and
 * submit reads it. The view must be attached first, because attaching starts the first load. Load
 * errors offer a retry that runs the same fetch again. Save errors only show a message.
 */
package app.onboarding.tracking

import app.api.ShowboatApi
import app.data.DataManager
import app.prefs.PrefKey
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.showboat.ConfigureTrackingRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Manages selection of the tracking options.
 */
class ConfigureTrackingPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<TrackingView>(dataManager, i18n, dispatcher), TrackingPresenter {

    /**
     * Resolved once at construction, so later changes to the session store's api are not picked
     * up.
     */
    private val trackingService: ShowboatApi = dataManager.sessionStore.showboatApi

    // Option keys currently selected in the view.
    private val selectedOptions = mutableListOf<String>()

    override fun setOptionSelected(value: String, selected: Boolean) {
        if (selected) {
            selectedOptions.add(value)
        } else {
            selectedOptions.remove(value)
        }
        // Runs after every toggle, so the empty-state hint follows whether at least one key is
        // checked.
        refreshSubmitState()
    }

    private suspend fun fetchTrackingOptions() {
        val userId = prefs.getString(PrefKey.USER_ID, "")
        val individualId = prefs.individualId
        // Cleared before the request so keys picked against an earlier option list are not
        // submitted with the new one.
        selectedOptions.clear()
        // Any exception thrown while awaiting the call goes to onFailure instead of escaping the
        // coroutine.
        runCatching {
            trackingService.getTrackingOptions(userId, individualId).await()
        }.onSuccess { response ->
            view?.run {
                // Clearing first keeps a retry or re-attach from adding the new options to the
                // ones already shown.
                clearOptions()
                setTitle(response.data.titleText)
                setOptions(response.data.options)
                setCancelText(response.data.cancelText)
                setSubmitText(response.data.submitText)
            }
        }.onFailure {
            // The retry action starts a new fetch in its own coroutine.
            view?.showError(localize(R.string.somethingWentWrongGettingSelections)) { retry() }
            recordEvent(ApiError(it))
        }
    }

    private suspend fun configureTracking(options: List<String>) {
        val userId = prefs.getString(PrefKey.USER_ID, "")
        val individualId = prefs.individualId
        runCatching {
            // toMutableList copies the keys, so toggles made while the request runs do not change
            // what is sent.
            trackingService.configureTracking(userId, ConfigureTrackingRequest(individualId, options.toMutableList())).await()
        }.onSuccess {
            // The view closes only after a successful save; on failure it stays open.
            view?.close()
        }.onFailure {
            view?.showError(localize(R.string.somethingWentWrongSavingSelections))
            recordEvent(ApiError(it))
        }
    }

    private fun refreshSubmitState() {
        if (selectedOptions.isEmpty()) {
            view?.showEmptyState()
        } else {
            view?.hideEmptyState()
        }
    }

    private fun retry() {
        launch { fetchTrackingOptions() }
    }

    override fun attach(view: TrackingView) {
        super.attach(view)
        launch { fetchTrackingOptions() }
    }

    override fun cancelClicked() {
        launch {
            // Cancelling saves an empty selection rather than closing without a request.
            configureTracking(emptyList())
        }
    }

    override fun submitClicked() {
        launch {
            configureTracking(selectedOptions)
        }
    }
}
