/*
 * Loads the person's observations and turns them into display rows for the test results screen. It
 * starts with three placeholder rows so the list shows skeletons, and each attach launches a fetch
 * in the presenter's own coroutine scope. On success it replaces the rows with formatted items and
 * switches the view between the list and the empty state. On failure it shows the empty state and
 * an error. The fragment's adapter reads count, view type and items from it.
 */
package testresults

import app.api.CareDbApi
import app.data.DataManager
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.OrgObservation
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class TestResultsPresenterImpl(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) :
    TestResultsPresenter,
    BasePresenter<TestResultsView>(dataManager, i18n, dispatcher) {

    private val observationRepository: CareDbApi = dataManager.sessionStore.careDbApi

    /**
     * While this is true every row reports view type 0 (skeleton); the index is ignored, so all
     * rows switch together.
     */
    private var showingPlaceholders = true
    private var items = listOf(
        TestResultsItem("placeholder 1", "123"),
        TestResultsItem("placeholder 2", "123"),
        TestResultsItem("placeholder 3", "123")
    )

    override val count: Int get() {
        return items.size
    }

    override fun getItemViewType(i: Int): Int {
        return when (showingPlaceholders) {
            true -> 0
            false -> 1
        }
    }

    override fun attach(view: TestResultsView) {
        super.attach(view)
        launch { fetchOrgObservations(view) }
    }

    /**
     * Builds the range text from the high and low bounds; only low is trimmed. Low 5 with high 10
     * gives "5-10", high 10 alone gives "< 10", high "<10" alone is kept as is, and low 5 alone
     * gives "> 5". With neither bound the range is "", which also suppresses the unit suffix and
     * the range label. A unit of mg/dL turns "5-10" into "5-10 mg/dL".
     */
    private fun toItem(record: Record<OrgObservation>): TestResultsItem {
        var range = record.attributes.referenceRange.high.orEmpty()
        val low = record.attributes.referenceRange.low.orEmpty().trim()
        val unit = record.attributes.value.unit
        range = when {
            range.isNotEmpty() -> when {
                low.isNotEmpty() -> "$low-$range"
                range.startsWith("<") -> range
                else -> "< $range"
            }
            low.startsWith(">") || low.isEmpty() -> low
            else -> "> $low"
        }
        if (unit.isNullOrEmpty().not() && range.isNotEmpty()) {
            range += " $unit"
        }

        return TestResultsItem(
            name = record.attributes.description,
            range = range,
            value = record.attributes.value.value,
            rangeLabel = if (range.isNotEmpty()) localize(R.string.testResultStandardRange) else "",
            valueLabel = localize(R.string.value),
            unit = unit,
        )
    }

    private suspend fun fetchOrgObservations(view: TestResultsView) {
        val individualId = prefs.individualId
        val orgObservations =
            try {
                observationRepository.getOrgObservationsAsync(individualId).await()
            } catch (throwable: Throwable) {
                showingPlaceholders = false
                view.hideResults()
                view.showEmptyState()
                view.showError(localize(R.string.somethingWentWrongLoadingTestResults))
                recordEvent(ApiError(throwable))
                return
            }
        showingPlaceholders = false
        items = orgObservations.data.map { toItem(it) }

        if (items.isEmpty()) {
            view.hideResults()
            view.showEmptyState()
        } else {
            view.showResults()
            view.hideEmptyState()
        }
        view.refreshResults()
    }

    override fun renderItem(
        view: ItemBinder<TestResultsItem>,
        i: Int,
        countProvider: () -> Int
    ) {
        // An index outside the current list binds nothing instead of throwing.
        items.getOrNull(i)?.let { view.setItem(it) }
    }
}
