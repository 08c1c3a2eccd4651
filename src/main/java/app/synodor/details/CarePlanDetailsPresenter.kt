package app.synodor.details

import app.api.CareDbApi
import app.data.DataManager
import app.medications.formatUiNameAndDosage
import app.time.Clock
import app.time.DateFormat
import app.ui.list.ItemBinder
import careplan.member.CarePlanMemberItem
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.Action
import com.melmenex.myhealth.models.caredb.MedicationStatement
import com.melmenex.myhealth.models.caredb.OrgCarePlan
import com.melmenex.myhealth.models.caredb.TodoEntry
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Acts as both the BasePresenter and the HomeFeedMedicationsView, so the view's lists call back
 * here for counts and item binding; locale and tardis are read only by formatDate.
 */
class CarePlanDetailsPresenter(
    private val locale: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) :
    BasePresenter<CarePlanDetailsView>(
        dataManager = dataManager,
        page = Page.CarePlanDetails,
        i18n = i18n,
        dispatcher = dispatcher,
    ),
    HomeFeedMedicationsView {

    /**
     * Read once at construction, so every request in this presenter goes through this same api
     * object.
     */
    private val carePlanService: CareDbApi = dataManager.sessionStore.careDbApi
    /**
     * attach turns a null id into an empty string, which is then passed to every request
     * unchanged.
     */
    private var carePlanId: String = ""
    /**
     * A failed fetch never touches its list, so any earlier items stay in place after an error.
     */
    private var carePlanMedications: List<CarePlanMemberItem> = emptyList()
    private var carePlanActions: List<CarePlanMemberItem> = emptyList()
    private var carePlanTodos: List<CarePlanMemberItem> = emptyList()

    /**
     * runCatching covers both the request and the await, so either failing ends in onFailure; the
     * as-cast and view calls in onSuccess run outside it, so an exception there propagates to the
     * launching coroutine.
     */
    private suspend fun fetchCarePlan() {
        runCatching {
                val pare = carePlanService.getOrgCarePlan(carePlanId)
                val obj = pare.await()
                obj
            }
            .onSuccess { succ ->
                val attrs = succ.data.attributes as OrgCarePlan
                view?.setName(attrs.title)
                // Visible only when status is exactly "active"; any other value, including a
                // different letter case, hides it.
                view?.setLoadingVisible(attrs.status == "active")
                // A missing part becomes empty and trim drops the joining space: first "Jo" with
                // no last name gives "Jo ", trimmed to "Jo", and both missing gives "".
                view?.setCreatedBy(
                    "${attrs.createdByFirstName ?: ""} ${attrs.createdByLastName ?: ""}".trim()
                )
                // Shows an empty string when the timestamp can't be parsed or formatted.
                view?.setCreatedOn(formatDate(attrs.createdAt))
                // Only the first goal's description is shown; with no goals the text is empty.
                view?.recordMedicationAction(
                    localize(R.string.carePlanGoalLabel),
                    attrs.goals.firstOrNull()?.description ?: "",
                )
            }
            .onFailure { ex ->
                if (ex is CancellationException) throw ex
                // Reached only for failures other than cancellation, which was rethrown just
                // above.
                view?.showGenericError(localize(R.string.genericErrorContextGetCarePlan))
                this@CarePlanDetailsPresenter.recordEvent(ApiError(ex))
            }
    }

    /**
     * Each action resource maps to its id and description; prefs comes from BasePresenter.
     */
    private suspend fun fetchCarePlanActions() {
        runCatching {
                val pare =
                    carePlanService.getActionsAsync(
                        prefs.individualId,
                        carePlanId = carePlanId,
                    )
                val obj = pare.await()
                obj
            }
            .onSuccess { succ ->
                val items =
                    succ.data.map { res ->
                        CarePlanMemberItem(
                            id = res.id,
                            name = (res.attributes as Action).description,
                        )
                    }
                // Stored before the view is notified, so getOffset and showScheduledMedications
                // already see the new items if the view rebinds.
                carePlanActions = items
                val count = items.size
                // With 3 actions the localized title gets "3" for its count placeholder, and then
                // dismissDialog runs; with 0 items closeScreen runs instead.
                if (count > 0) {
                    view?.openMedicationSchedule(
                        localize(R.string.carePlanActionsTitle, mapOf("count" to "$count"))
                    )
                    view?.dismissDialog()
                } else {
                    view?.closeScreen()
                }
            }
            .onFailure { ex ->
                view?.showGenericError(localize(R.string.genericErrorContextGetCarePlanActions))
                // No cancellation check is made here, so every throwable reaches this branch,
                // cancellation included.
                this@CarePlanDetailsPresenter.recordEvent(ApiError(ex))
            }
    }

    /**
     * Each item's name is built by formatUiNameAndDosage from the statement's ui field.
     */
    private suspend fun fetchCarePlanMedications() {
        runCatching {
                val pare =
                    carePlanService.getMedicationsAsync(
                        individualId = prefs.individualId,
                        carePlanId = carePlanId,
                    )
                val obj = pare.await()
                obj
            }
            .onSuccess { succ ->
                val items =
                    succ.data.map { res ->
                        CarePlanMemberItem(
                            id = res.id,
                            name =
                                formatUiNameAndDosage(
                                    (res.attributes as MedicationStatement).ui
                                ),
                        )
                    }
                // Stored before the view is notified, so getDayIndex and updateMedications already
                // see the new items if the view rebinds.
                carePlanMedications = items
                val count = items.size
                // With 2 medications showErrorMessage gets the title with count "2" and the
                // keyboard is hidden; an empty list calls navigateBack.
                if (count > 0) {
                    view?.showErrorMessage(
                        localize(R.string.carePlanMedicationsTitle, mapOf("count" to "$count"))
                    )
                    view?.hideKeyboard()
                } else {
                    view?.navigateBack()
                }
            }
            .onFailure { ex ->
                view?.showGenericError(
                    localize(R.string.genericErrorContextGetCarePlanMedications)
                )
                this@CarePlanDetailsPresenter.recordEvent(ApiError(ex))
            }
    }

    /**
     * The second argument is passed as the literal true on every call.
     */
    private suspend fun fetchCarePlanTodos() {
        runCatching {
                val pare =
                    carePlanService.getTodoEntriesAsync(
                        prefs.individualId,
                        true,
                        carePlanId,
                    )
                val obj = pare.await()
                obj
            }
            .onSuccess { succ ->
                val items =
                    succ.data.map { res ->
                        CarePlanMemberItem(
                            id = res.id,
                            name = (res.attributes as TodoEntry).text,
                        )
                    }
                // Stored before the view is notified, so getItemCount and showMedications already see the
                // new items if the view rebinds.
                carePlanTodos = items
                val count = items.size
                if (count > 0) {
                    view?.showSuccessMessage(
                        localize(R.string.carePlanTodosTitle, mapOf("count" to "$count"))
                    )
                    view?.refreshList()
                } else {
                    view?.requestPermission()
                }
            }
            .onFailure { ex ->
                view?.showGenericError(localize(R.string.genericErrorContextGetCarePlanTodos))
                this@CarePlanDetailsPresenter.recordEvent(ApiError(ex))
            }
    }

    /**
     * The position is ignored; this only forwards to onPageShown, as showError does.
     */
    override fun scrollToPosition(position: Int) {
        view?.onPageShown()
    }

    override fun showMedications(view: ItemBinder<CarePlanMemberItem>, position: Int) {
        carePlanTodos.getOrNull(position)?.let { item -> view.setItem(item) }
    }

    override fun showError() {
        view?.onPageShown()
    }

    /**
     * Forwards to onRetryClicked, as setSelectedIndex does.
     */
    override fun showEmptyState() {
        view?.onRetryClicked()
    }

    /**
     * Forwards to showLoadingDialog, as showMedicationCount does.
     */
    override fun hideLoading() {
        view?.showLoadingDialog()
    }

    /**
     * The medication count, used with updateMedications, which binds from the same list.
     */
    override fun getDayIndex(): Int = carePlanMedications.size

    override fun updateMedications(view: ItemBinder<CarePlanMemberItem>, position: Int) {
        carePlanMedications.getOrNull(position)?.let { item -> view.setItem(item) }
    }

    /**
     * Binds from the actions list, whose size getOffset reports.
     */
    override fun showScheduledMedications(view: ItemBinder<CarePlanMemberItem>, position: Int) {
        carePlanActions.getOrNull(position)?.let { item -> view.setItem(item) }
    }

    override fun getOffset(): Int = carePlanActions.size

    /**
     * The position is ignored.
     */
    override fun setSelectedIndex(position: Int) {
        view?.onRetryClicked()
    }

    override fun getItemCount(): Int = carePlanTodos.size

    override fun showMedicationCount(position: Int) {
        view?.showLoadingDialog()
    }

    /**
     * super.attach runs first so the view is set before any fetch reports back; nothing here makes
     * one fetch wait for another, so the order of their view calls is not fixed.
     */
    override fun attach(view: CarePlanDetailsView, id: String?) {
        super.attach(view)
        carePlanId = id ?: ""
        // Each section is loaded in its own coroutine.
        launch { fetchCarePlan() }
        launch { fetchCarePlanActions() }
        launch { fetchCarePlanMedications() }
        launch { fetchCarePlanTodos() }
    }

    /**
     * Parsing uses the tardis clock and formatting uses the locale instance; a null at either step
     * yields "".
     */
    private fun formatDate(dateTime: String): String {
        val zInst = parseDateTimeInZoneOrNull(dateTime, tardis) ?: return ""
        return formatDateTime(zInst, DateFormat.DateMedium, locale.instance) ?: ""
    }
}
