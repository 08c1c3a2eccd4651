/*
 * Loads the care actions for prefs.individualId from the care database API and serves them to a
 * list as rows. Until a fetch succeeds, count reports three placeholder rows of view type 0 and
 * clicks do nothing. attach starts the fetch. On success the records and rows are replaced
 * together and the view shows either the list or the empty state. On failure it shows a localized
 * error and records an ApiError.
 */
package actions.all

import org.threeten.bp.LocalDate
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.Action
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseServerDate
import com.centivo.participant.R
import app.ui.list.ItemBinder
import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class ActionsAllPresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) :
    BasePresenter<ActionsAllView>(dataManager, i18n, dispatcher, Page.ActionsAll),
    ActionsAllContract {

    private val actionRepository = dataManager.sessionStore.careDbApi

    /**
     * Raw records from the last successful fetch. items holds one row per record in the same
     * order, so a row position indexes this list.
     */
    private var actions = arrayListOf<Record<Action>>()

    // Placeholder rows shown until the real actions have been loaded
    private var items = arrayListOf(
        ActionAllItem(
            name = "Skeleton item,  kinda long",
            startDate = "Jan 1, 2019",
            startDateLabel = "Started on:"
        ),
        ActionAllItem(
            name = "Short skeleton item",
            startDate = "Dec 14, 2018",
            startDateLabel = "Started on:",
            endDate = "Dec 14, 2019",
            endDateLabel = "Ended on:"
        ),
        ActionAllItem(
            name = "Another skeleton item, even longer",
            startDate = "Jun 6, 2019",
            startDateLabel = "Started on:"
        )
    )

    /**
     * Stays true until a fetch succeeds. While true, clicks are ignored and every row gets view
     * type 0.
     */
    private var skeleton = true

    override val count: Int
        get() = items.size

    override fun onItemClick(position: Int) {
        if (!skeleton) actions.getOrNull(position)?.let { action ->
            view?.openAction(action.id)
        }
    }

    override fun getItemViewType(position: Int): Int = if (skeleton) 0 else 1

    override fun attach(view: ActionsAllView) {
        super.attach(view)
        // super.attach runs first so the view is set before the fetch can report back to it.
        launch {
            fetchActions()
        }
    }

    private suspend fun fetchActions() {
        val individualId = prefs.individualId
        kotlin.runCatching {
            actionRepository.getActionsAsync(individualId).await()
        }.onSuccess { actionsResponse ->
            skeleton = false
            // Both actions and items are replaced before showList or showEmptyState runs, so count
            // and the rows match the new data.
            this.actions = ArrayList(actionsResponse.data)
            this.items = buildItems()
            view?.apply {
                if (actions.isEmpty()) showEmptyState()
                else showList()
                hideLoading()
            }
        }.onFailure { e ->
            view?.showError(localize(R.string.somethingWentWrongLoadingActions))
            // Besides the error message, the failure is recorded. skeleton stays true and the
            // placeholder rows remain in items.
            recordEvent(ApiError(e))
        }
    }

    private fun buildItems(): ArrayList<ActionAllItem> {
        val items = arrayListOf<ActionAllItem>()
        for (action in actions) {
            val attrs = action.attributes
            val today = tardis.today()
            var name: String? = null
            // The label defaults to the started form, and a start after today switches it to the
            // starts-on form. For example, with today June 1 and a start on June 6, the row gets
            // the starts-on label.
            var startDateLabel = localize(R.string.actionStarted) + ":"
            val startDate = attrs.startDate.parseServerDate()
            val endDate = attrs.stopDate?.parseDateOrNull()
            if (startDate.isAfter(today))
                startDateLabel = localize(R.string.actionStartsOn) + ":"
            // A missing stop date gives a null date and a null label. A stop date after today gets
            // the ends-on label; any other stop date, today included, gets the ended label.
            val endDateLabel = endDate?.let {
                if (it.isAfter(today)) localize(R.string.actionEndsOn) + ":"
                else localize(R.string.actionEnded) + ":"
            }
            attrs.carePlan?.let { name = it.title }
            items.add(
                ActionAllItem(
                    carePlanName = name,
                    endDate = endDate.format(),
                    endDateLabel = endDateLabel,
                    name = attrs.description,
                    startDate = startDate.format().orEmpty(),
                    startDateLabel = startDateLabel
                )
            )
        }
        return items
    }

    override fun renderItem(view: ItemBinder<ActionAllItem>, position: Int, adapterPosition: () -> Int) {
        // Positions outside items are ignored rather than throwing.
        items.getOrNull(position)?.let { view.setItem(it) }
    }

    /**
     * Null dates stay null, so an action with no stop date gets a null endDate.
     */
    private fun LocalDate?.format() = this?.formatDate(DateFormat.DateMedium)
}
