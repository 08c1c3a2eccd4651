/*
 * Loads a medication statement's recorded doses from the care API and turns them into display rows
 * for the history list. attach sets the title and launches fetchHistory, which sorts and formats
 * the results, then has the view show an empty message or an error and redraw. The list methods
 * read the shared items and loading state, so the count and view type switch as soon as the fetch
 * ends.
 */
package medications.history

import app.api.CareDbApi
import app.data.DataManager
import app.medication2.MedicationTakenItem
import app.time.Clock
import app.time.DateFormat
import app.ui.list.ItemBinder
import app.ui.list.ItemPresenter
import com.centivo.participant.R
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The doses recorded for one medication statement, newest first. Until they are loaded the list
 * shows skeleton rows (view type 0); loaded rows are view type 1.
 */
class MedicationHistoryPresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<MedicationHistoryView>(dataManager, i18n, dispatcher), ItemPresenter<ItemBinder<MedicationTakenItem>> {

    private val api: CareDbApi = dataManager.sessionStore.careDbApi
    private val items = arrayListOf<MedicationTakenItem>()
    private var loading = true

    /**
     * While loading, three rows are reported but items is empty, so renderItem binds nothing to
     * them.
     */
    override val count: Int get() = if (loading) SKELETON_ROWS else items.size

    override fun getItemViewType(position: Int): Int = if (loading) 0 else 1

    override fun renderItem(view: ItemBinder<MedicationTakenItem>, position: Int, adapterPosition: () -> Int) {
        items.getOrNull(position)?.let { view.setItem(it) }
    }

    fun attach(view: MedicationHistoryView, statementId: String) {
        attach(view)
        view.showTitle(localize(R.string.medicationHistoryTitle))
        // loading is never set back to true, so a later attach keeps showing the previous rows
        // until the new fetch replaces them.
        launch { fetchHistory(statementId) }
    }

    private suspend fun fetchHistory(statementId: String) {
        val result = runCatching {
            api.getMedicationTakensAsync(prefs.individualId, medicationStatementId = statementId).await()
        }
        // Loading ends and items are cleared on both outcomes, so a failed fetch leaves an empty
        // list rather than skeleton rows.
        loading = false
        items.clear()
        result.onSuccess { response ->
            val locale = localeInfo.instance
            // Kotlin ranks a null below any date, so in descending order doses whose takenAt does
            // not parse come last, with an empty timestamp.
            response.data.map { it.attributes }
                .map { it to it.takenAt.parseDateTimeInZoneOrNull(tardis) }
                .sortedByDescending { it.second }
                .forEach { (taken, takenAt) ->
                    val isTaken = taken.status.equals(STATUS_TAKEN, ignoreCase = true)
                    // Both isPositive and the label follow the case-insensitive match, so "taken"
                    // counts as taken and any other status shows as skipped.
                    items.add(MedicationTakenItem(
                        isPositive = isTaken,
                        status = localize(if (isTaken) R.string.medicationTaken else R.string.medicationSkipped),
                        timestamp = takenAt?.formatDateTime(DateFormat.DatetimeMedium, locale) ?: ""
                    ))
                }
            view?.showEmpty(if (items.isEmpty()) localize(R.string.medicationHistoryEmpty) else null)
        }.onFailure {
            view?.showGenericError(localize(R.string.genericErrorContextMedicationHistory))
        }
        view?.refreshList()
    }

    companion object {
        const val STATUS_TAKEN = "TAKEN"
        private const val SKELETON_ROWS = 3
    }
}
