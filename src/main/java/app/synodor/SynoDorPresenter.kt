/*
 * Loads an individual's care plans as two lists, active and completed, and serves them to a list
 * screen by position. Attaching a view starts two coroutines. Each requests one status from the
 * care API, maps the records into display items and then toggles the view's list, empty-state and
 * loading widgets. Until the active fetch succeeds, the active list holds one blank placeholder
 * and the completed list is empty.
 */
package app.synodor

import app.data.DataManager
import app.careplan.CarePlanItem
import app.ui.list.ItemBinder
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.OrgCarePlan
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The [SynoDorPresenter] manages 2 lists of care plans, one for active and one for completed care plans. Its view is provided through [SynoDorView].
 */
class SynoDorPresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<SynoDorView>(dataManager, i18n, dispatcher, Page.SynoDor), SynoDorContract {

    /**
     * Starts true, so getItemViewType reports 0 for every row. Only a successful active fetch sets
     * it false; after that, rows report 1.
     */
    private var loading: Boolean = true
    private val synoDorApi = dataManager.sessionStore.careDbApi
    // Placeholder item shown until the active care plans are loaded
    private var activeSynoDor: List<CarePlanItem> = listOf(CarePlanItem(name = "      "))
    private var completedSynoDor: List<CarePlanItem> = emptyList()

    override fun onItemClick(position: Int, active: Boolean) {
        // elementAtOrNull returns null for a position outside the selected list, such as 3 in a
        // 2-item list, so the click is ignored instead of throwing.
        val carePlan = carePlanList(active).elementAtOrNull(position) ?: return
        view?.openCarePlan(carePlan.id)
    }

    private fun carePlanList(active: Boolean) = if (active) activeSynoDor else completedSynoDor

    override fun getItemViewType(position: Int, active: Boolean): Int {
        // Neither the position nor the list flag is read here; the type depends only on whether
        // the active fetch has succeeded yet.
        return if (loading) 0 else 1
    }

    override fun getItemCount(active: Boolean): Int {
        return carePlanList(active).size
    }

    override fun bindItem(binder: ItemBinder<CarePlanItem>, position: Int, active: Boolean) {
        // This uses the same bounds guard as onItemClick, so a missing position leaves the binder
        // untouched.
        val carePlan = carePlanList(active).elementAtOrNull(position) ?: return
        binder.setItem(carePlan)
    }

    override fun attach(view: SynoDorView) {
        super.attach(view)
        // The two fetches run as separate coroutines, so either may finish first, and each handles
        // its own error.
        launch {
          fetchActiveSynoDor()
        }
        launch {
          fetchCompletedSynoDor()
        }
    }

    private suspend fun fetchActiveSynoDor() {
        runCatching {
          // The status string selects active plans, and the call suspends until the deferred
          // request completes. Any thrown error goes to onFailure.
          synoDorApi.getOrgSynoDor(prefs.individualId, "active").await()
        }.onSuccess { response ->
            loading = false
            // This replaces the placeholder item. The loading flag is cleared just before it, so
            // rows bound from now on report view type 1.
            activeSynoDor = response.data.map { record -> record.toCarePlanItem() }
            view?.setLoading(true)
            // An empty response shows the empty state and hides the list; a non-empty one does the
            // reverse.
            if (activeSynoDor.isEmpty()) {
                view?.showEmptyState()
                view?.hideList()
            } else {
                view?.showList()
                view?.hideEmptyState()
            }
        }.onFailure { error ->
            view?.showGenericError(localize(R.string.genericErrorContextGetSynoDor))
            // Besides the generic error shown to the user, the failure is recorded as an analytics
            // event.
            recordEvent(ApiError(error))
        }
    }

    private suspend fun fetchCompletedSynoDor() {
        runCatching {
          // This calls the same endpoint as the active fetch and differs only in the status
          // string.
          synoDorApi.getOrgSynoDor(prefs.individualId, "completed").await()
        }.onSuccess { response ->
            completedSynoDor = response.data.map { it.toCarePlanItem() }
            // setLoading(false) is sent only when completed plans exist; an empty result shows
            // just the completed empty state.
            if (completedSynoDor.isEmpty()) {
                view?.showCompletedEmpty()
            } else {
                view?.showCompletedList()
                view?.setLoading(false)
            }
        }.onFailure { error ->
            view?.showGenericError(localize(R.string.genericErrorContextGetSynoDor))
            recordEvent(ApiError(error))
        }
    }

    /**
     * A count below 1 yields an empty string; 3 yields "(3)".
     */
    private fun formatCount(integer: Int): String = if (integer < 1) "" else "($integer)"

    private fun formatCreatedDate(date: String): String {
        // Parses the timestamp using the clock, then formats it as a medium date in the user's
        // locale. An unparseable value yields an empty string.
        return date.parseDateTimeInZoneOrNull(tardis)?.let { zonedDateTime ->
            zonedDateTime.formatDateTime(format = DateFormat.DateMedium, locale = localeInfo.instance)
        } ?: ""
    }

    /**
     * Null names become empty before joining, and trim drops the leftover space: ("X", null) gives
     * "X", and (null, null) gives "".
     */
    private fun formatProviderName(firstName: String?, lastName: String?): String  = "${firstName ?: ""} ${lastName ?: ""}".trim()

    /**
     * Maps one API record into a display item. List sizes become count strings, and only the first
     * goal's description is used, or empty when there are no goals.
     */
    private fun Record<OrgCarePlan>.toCarePlanItem(): CarePlanItem {
        val actionCount = formatCount(attributes.actions.size)
        val provider = formatProviderName(attributes.createdByFirstName, attributes.createdByLastName)
        val createdDate = formatCreatedDate(attributes.createdAt)
        val goalDescription = attributes.goals.firstOrNull()?.description ?: ""
        val goalLabel = localize(R.string.carePlanGoalLabel)
        val drugCount = formatCount(attributes.medicationStatements.size)
        val todoCount = formatCount(attributes.todoEntries.size)
        return CarePlanItem(
            id = id,
            name = attributes.title,
            localizedLabel = goalLabel,
            goal = goalDescription,
            provider = provider,
            createdDate = createdDate,
            drugCount = drugCount,
            actionCount = actionCount,
            todoCount = todoCount
        )
    }
}
