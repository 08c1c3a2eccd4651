/*
 * Holds the current goal value for the goal dialog and saves it as a single time-series reading.
 * attachView seeds the goal and shows it, and onGoalChanged overwrites it and passes an empty
 * message to showError. saveClicked launches a coroutine that posts the reading, then either
 * closes the view with success or shows a localized error and records an ApiError.
 */
package app.belrebex

import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.dataengine.BelreBexReading
import com.melmenex.myhealth.models.dataengine.BelreBexReadingRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.centivo.participant.R
import app.data.DataManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.time.Clock
import app.time.DateFormat

class SetBelreBexPresenter @Inject constructor(
    private val clock: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<BelreBexView>(dataManager, i18n, dispatcher), BelreBexPresenterContract {

    private var goal: Double? = null
    private val readings = dataManager.sessionStore.timeseriesApi

    override fun attachView(view: BelreBexView, goal: Double?) {
        super.attach(view)
        this.goal = goal
        view.showGoal(goal)
    }

    override fun saveClicked() {
        // A null goal makes saving a no-op, with no loading state and no request.
        goal?.let { goal ->
            view?.setSaveLoading(true)
            launch {
                save(goal)
            }
        }
    }

    override fun cancelClicked() {
        view?.closeDialog(false)
    }

    override fun onGoalChanged(goal: Double?) {
        this.goal = goal
        view?.showError("")
    }

    private suspend fun save(value: Double) {

        // The list holds one reading stamped with the clock's current time in server datetime
        // format.
        val reading = listOf(
            BelreBexReading(
                value = value,
                time = clock.now().formatDateTime(DateFormat.ServerDatetime)
            )
        )

        val request = PostRequest(
            PostRecord(
                type = "time-series",
                attributes = BelreBexReadingRequest(
                    data = reading,
                    individualId = prefs.individualId,
                    tzOffsetMins = clock.timezoneOffset()
                )
            )
        )

        // Any exception from the request or await lands in onFailure, which also turns loading off
        // before showing the error.
        runCatching {
            readings.createTimeseries(request).await()
        }.onSuccess {
            view?.setSaveLoading(false)
            view?.closeDialog(true)
        }.onFailure {
            view?.setSaveLoading(false)
            view?.showError(localize(R.string.somethingWentWrongSettingGoalWeight))
            recordEvent(ApiError(it))
        }
    }
}
