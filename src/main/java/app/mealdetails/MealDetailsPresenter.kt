/*
 * Presenter for a meal details screen that loads one meal by id, shows its name, total calories
 * and one row per meal item, and lets the user log the meal at a chosen time or delete it.
 * saveMeal has to run first: it attaches the view, stores the occasion, entry date and meal id
 * that the add and delete requests later read, and starts the fetch. Each request runs in a
 * launched coroutine wrapped in runCatching. On success it updates the view; on failure it shows a
 * localized error and records an ApiError. The logging time starts at the clock's current time and
 * is replaced whenever onTimeChanged reports a new selection.
 */
package app.mealdetails

import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.integrator.NutritionLogMealRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatInt
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.formatTime
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.parseDateOrNull
import com.centivo.participant.R
import app.data.DataManager
import app.ui.list.ItemBinder
import events.AnalyticsEvent
import org.threeten.bp.LocalTime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import app.time.Clock
import app.time.DateFormat

class MealDetailsPresenter(
        private val localeInfo: LocaleInfo,
        private val tardis: Clock,
        dataManager: DataManager,
        i18n: Localizer,
        dispatcher: CoroutineDispatcher,
) : BasePresenter<MealDetailsView>(dataManager, i18n, dispatcher, Page.NutritionMealDetails), MealDetailsContract {

    private val apiService = dataManager.sessionStore.integratorApi

    /**
     * These stay empty until saveMeal stores them, so add or delete before that would send empty
     * values.
     */
    private var occasion = ""
    private var entryDate = ""
    private var mealId = ""

    private var items: List<AnalyticsEvent> = emptyList()
    private var mealName = ""
    /**
     * Read by buildLogEntryTime when the meal is logged, so the most recent value set here, in
     * saveMeal or in onTimeChanged, is the one sent.
     */
    private var time = tardis.now(true).toLocalTime()

    /**
     * Zero until a fetch succeeds, so the list shows no rows before then.
     */
    override val count: Int get() = items.size

    override fun saveMeal(
            view: MealDetailsView,
            occasion: String,
            entryDate: String,
            mealId: String,
    ) {
        super.attach(view)
        this.occasion = occasion
        this.entryDate = entryDate
        this.mealId = mealId
        view.setAttribution(localize(R.string.nutritionAttribution, mapOf("link" to "Nutritionix.com")))
        // Resetting here means a presenter that is set up again starts from the current time
        // rather than one picked earlier.
        time = tardis.now(true).toLocalTime()
        view.setTime(time)
        launch { fetchMealDetails(mealId) }
    }

    override fun onAddClicked() {
        recordEvent(ButtonTap(Button.Add))
        // Only the failure path turns this off; on success the content visibility is changed
        // instead.
        view?.setHeaderLoading(true)
        launch { addMealToLog() }
    }

    override fun onDeleteClicked() {
        recordEvent(ButtonTap(Button.Delete))
        // The delete request is launched only from the confirm callback, so dismissing the dialog
        // sends nothing.
        view?.showConfirmDialog(
                localize(R.string.nutritionMealConfirmDeleteTitle),
                localize(R.string.nutritionMealConfirmDeleteMessage, mapOf("meal" to mealName)),
        ) { launch { deleteMeal() } }
    }

    override fun onEditClicked() {
        recordEvent(ButtonTap(Button.Edit))
        view?.openMealDetails(mealId)
    }

    /**
     * All rows share one view type.
     */
    override fun getItemViewType(position: Int) = 1

    override fun renderItem(view: ItemBinder<AnalyticsEvent>, position: Int, adapterPosition: () -> Int) {
        // A position outside the current list leaves the row untouched instead of throwing.
        items.getOrNull(position)?.let(view::setItem)
    }

    override fun onTimeChanged(time: LocalTime) {
        this.time = time
    }

    private suspend fun fetchMealDetails(mealId: String) {
        runCatching { apiService.getNutritionMeal(mealId).await() }
                .onSuccess { response ->
                    val attributes = response.data.attributes
                    mealName = attributes.name
                    view?.setName(mealName)
                    val unit = localize(R.string.nutritionUnitCalories)
                    // Each item is rounded before summing, so the total matches the sum of the
                    // shown per-item values. For example, 100.4 and 50.4 give 100 + 50 = 150,
                    // whereas rounding the raw sum 150.8 would give 151.
                    val totalCalories = attributes.mealItems.sumOf { it.nutrients.calories.roundToInt() }
                    view?.setCalories("${formatInt(totalCalories, localeInfo.instance)} $unit")
                    // The list is replaced as a whole, with every row unselected.
                    items = attributes.mealItems.map {
                        AnalyticsEvent.Item(
                                calories = "${formatInt(it.nutrients.calories.roundToInt(),
                                        localeInfo.instance)} $unit",
                                brand = it.item.brand,
                                name = it.item.name,
                                servingSize = "${it.servingQty.formatDecimal()} ${it.servingUnit}",
                                selected = false,
                        )
                    }
                    // Refresh comes after the assignment so that count and renderItem already see
                    // the new list.
                    view?.refreshItems()
                }
                .onFailure {
                    view?.showGenericError(localize(R.string.genericErrorContextNutritionGetMeal))
                    recordEvent(ApiError(it))
                }
    }

    private suspend fun addMealToLog() {
        runCatching {
            // Building the request inside runCatching means an exception from the time formatting
            // is handled like a failed call.
            val logMealRequest = NutritionLogMealRequest(
                    buildLogEntryTime(),
                    entryDate,
                    occasion,
            )
            apiService.logNutritionMeal(mealId, logMealRequest).await()
        }
                .onSuccess { view?.setContentVisible(true) }
                .onFailure {
                    view?.setHeaderLoading(false)
                    view?.showGenericError(localize(R.string.genericErrorContextNutritionAddMealLog))
                    recordEvent(ApiError(it))
                }
    }

    private suspend fun deleteMeal() {
        runCatching { apiService.deleteNutritionMeal(mealId).await() }
                .onSuccess {
                    view?.dismissConfirmDialog()
                    view?.setContentVisible(false)
                }
                .onFailure {
                    // Only setLoading is cleared here, unlike the add failure path, which clears
                    // setHeaderLoading.
                    view?.setLoading(false)
                    view?.showGenericError(localize(R.string.genericErrorContextNutritionDeleteMeal))
                    recordEvent(ApiError(it))
                }
    }

    // Uses the entry date combined with the selected time; falls back to the raw date and
    // server-formatted time when the date can't be parsed or formatted.
    private fun buildLogEntryTime(): String =
            "$entryDate ${time.formatTime(DateFormat.ServerTime)}"
                    .let { default ->
                        entryDate.parseDateOrNull()
                                ?.atTime(time)
                                ?.formatServerDateTimeInZone(tardis)
                                ?: default
                    }
}
