/*
 * Presenter for a meal plan details screen. On attach it shows an attribution line and loads the
 * logging occasions with their start times, and only then loads the meal plan, so every occasion
 * shown can read its time from occasionTimeMap. onTimeChanged updates that map, and onAddClick
 * logs every occasion in mealPlans using the stored times. Delete runs only after the user
 * confirms in a dialog. Each of the four server calls catches any Throwable, shows a generic
 * error, records an ApiError and stops.
 */
package app.ui.mealplan

import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import events.AnalyticsEvent.Item
import mealplan.save.MealPlanOccasionItem
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.integrator.NutritionLogMealPlanRequest
import com.melmenex.myhealth.models.integrator.NutritionLogMealPlanRequestOccasionItem
import com.melmenex.myhealth.models.integrator.NutritionLogOccasion
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatInt
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.formatTime
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseTimeOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.LocalTime
import java.util.HashMap
import kotlin.math.roundToInt

class MealPlanDetailsPresenterImpl(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<MealPlanDetailsView>(
    dataManager, i18n, dispatcher, Page.NutritionMealPlanDetails
), MealPlanDetailsPresenter {

    private val repository = dataManager.sessionStore.integratorApi
    /**
     * Rebuilt from the server response on each fetchOccasions, keyed by occasion name.
     */
    private val occasionsByName = hashMapOf<String, NutritionLogOccasion>()
    /**
     * Keyed by occasion name. It is seeded in fetchOccasions, overwritten by onTimeChanged, and
     * read both when building the occasion rows and when building the log request.
     */
    private val occasionTimeMap = HashMap<String, LocalTime>()

    private var entryDate = ""
    private var mealPlanId = ""
    /**
     * Stays empty until the details load, so an add before that sends a request with no occasion
     * items.
     */
    private var mealPlans: List<MealPlanOccasionItem> = emptyList()
    private var mealPlanName = ""

    override fun attach(view: MealPlanDetailsView, entryDate: String, mealPlanId: String) {
        super.attach(view)
        this.entryDate = entryDate
        this.mealPlanId = mealPlanId

        view.showAttribution(localize(
            R.string.nutritionAttribution,
            mapOf("link" to "Nutritionix.com")
        ))

        // fetchOccasions launches fetchMealPlanDetails itself once it succeeds, so the two loads
        // run in that order.
        launch { fetchOccasions() }
    }

    override fun onEditClick() {
        recordEvent(ButtonTap(Button.Edit))
        view?.showMealPlan(mealPlanId)
    }

    override fun onNameChanged(occasion: String) {
        // Ignored by this presenter
    }

    override fun onTimeChanged(occasion: String, time: LocalTime) {
        // Any occasion name is accepted, and the value is used at the next add.
        occasionTimeMap[occasion] = time
    }

    override fun onCaloriesChanged(occasion: String, calories: Int) {
        // Ignored by this presenter
    }

    override fun onAddClick() {
        recordEvent(ButtonTap(Button.Add))
        // Loading is cleared only on failure, because on success the view closes.
        view?.setActionLoading(true)
        launch { addMealPlanToLog() }
    }

    override fun onDeleteClick() {
        recordEvent(ButtonTap(Button.Delete))
        // Deletion starts only from onConfirm, so dismissing the dialog deletes nothing.
        view?.showConfirmDialog(
            title = localize(R.string.nutritionMealPlanConfirmDeleteTitle),
            message = localize(R.string.nutritionMealPlanConfirmDeleteMessage, mapOf("mealPlan" to mealPlanName)),
            onConfirm = { launch { deleteMeal() } }
        )
    }

    private suspend fun addMealPlanToLog() {
        val currentTime = tardis.now().toLocalTime()

        try {
            val request = NutritionLogMealPlanRequest(
                entryDate = entryDate,
                occasionItems = mealPlans.map {
                    // Every fetched occasion already has an entry, so the fallback to the current
                    // time, read once at the start of this method, applies only to names the
                    // occasions response did not include.
                    val time = occasionTimeMap[it.name] ?: currentTime
                    val timeStr = formatOccasionTime(time)
                    NutritionLogMealPlanRequestOccasionItem(occasionName = it.name, consumedAt = timeStr)
                }
            )
            // A failed call throws from await and lands in the catch below, which keeps the screen
            // open.
            repository.logNutritionMealPlan(id = mealPlanId, data = request).await()

        } catch (e: Throwable) {
            view?.setActionLoading(false)
            view?.showGenericError(localize(R.string.genericErrorContextNutritionAddMealPlanLog))
            recordEvent(ApiError(e))
            return
        }

        view?.close()
    }

    private fun formatOccasionTime(time: LocalTime): String {
        // Server date time on the entry date, or "<entryDate> <time>" when that can't be built
        var datetime = "$entryDate ${formatTime(time, DateFormat.ServerTime)}"
        // If the entry date fails to parse, or atTime yields null, datetime keeps the plain string
        // built above.
        parseDateOrNull(entryDate)?.let { date ->
            date.atTime(time)?.let { formatServerDateTimeInZone(it, tardis) }?.let { datetime = it }
        }
        return datetime
    }

    private suspend fun deleteMeal() {
        try {
            repository.deleteNutritionMealPlan(mealPlanId).await()
        } catch (e: Throwable) {
            // On failure the confirm dialog is left open.
            view?.setLoading2(false)
            view?.showGenericError(localize(R.string.genericErrorContextNutritionDeleteMealPlan))
            recordEvent(ApiError(e))
            return
        }

        // On success the dialog is dismissed before the screen closes.
        view?.dismissConfirmDialog()
        view?.close()
    }

    private suspend fun fetchMealPlanDetails() {
        // Get existing meal plan attributes from server
        val response = try {
            repository.getNutritionMealPlan(mealPlanId).await()
        } catch (e: Throwable) {
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetMealPlan))
            recordEvent(ApiError(e))
            return
        }
        val mealPlan = response.data.attributes

        mealPlanName = mealPlan.name
        view?.setName(mealPlanName)

        // Sum the calories of all the items in the meal plan displayd and save per
        // occasion calorie to be displayed in the occasion title
        val caloriesPerItem = localize(R.string.nutritionUnitCalories)
        val locale = localeInfo.instance
        val occasionCalorieTotal = HashMap<String, Int>()
        // Each item is rounded before summing. For example, items of 120.4 and 80.6 calories give
        // 120 + 81 = 201 for that occasion, and the overall total is the sum of the occasion
        // totals. Two occasions with the same name both count toward the total, but the map keeps
        // only the last one.
        val totalCalories = mealPlan.occasionItems.sumBy { plan ->
            val calories = plan.mealItems.map { it.nutrients.calories.roundToInt() }.sum()
            occasionCalorieTotal[plan.occasion.name] = calories
            calories
        }

        view?.showCalories(
            calories = "${formatInt(totalCalories, locale)} $caloriesPerItem"
        )

        // Build the meal plan list item view model list from API model to be displayed in view
        mealPlans = mealPlan.occasionItems.map { plan ->
            MealPlanOccasionItem(
                name = plan.occasion.name,
                displayName = plan.occasion.displayName,
                items = ArrayList(plan.mealItems.map {
                    Item(
                        showChevron = false,
                        name = it.item.name,
                        brand = it.item.brand,
                        calories = "${formatInt(it.nutrients.calories.roundToInt(), locale)} $caloriesPerItem",
                        servingSize = "${it.servingQty.formatDecimal()} ${it.servingUnit}"
                    )
                }),
                calories = "${occasionCalorieTotal[plan.occasion.name]} $caloriesPerItem",
                time = occasionTimeMap[plan.occasion.name]
            )
        }

        view?.showOccasions(mealPlans)
    }

    private suspend fun fetchOccasions() {
        val response = try {
            repository.getNutritionLogOccasions().await()
        } catch (e: Throwable) {
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetOccasions))
            recordEvent(ApiError(e))
            return
        }

        // Clearing keeps a repeated fetch from leaving entries for occasions that are no longer
        // returned.
        occasionsByName.clear()
        occasionTimeMap.clear()
        val currentTime = tardis.now().toLocalTime()

        // Each occasion starts at its default time, or now when it has none
        response.data.forEach { occasion ->
            val attr = occasion.attributes
            occasionsByName[attr.name] = attr
            // A missing or unparseable default time falls back to the current time. That time is
            // read once, so all such occasions share it.
            occasionTimeMap[attr.name] = attr.defaultTime?.let { parseTimeOrNull(it) } ?: currentTime
        }

        // Reached only when the occasions load succeeds; after a failure the meal plan details
        // never load.
        launch { fetchMealPlanDetails() }
    }
}
