/*
 * Edits a saved nutrition meal. Attaching a view fetches the meal by id and fills two parallel
 * lists: display rows for the list, and patch items for the server. The user can toggle rows, add
 * items and rename the meal. Saving sends only the patch items whose matching row is still
 * selected, with the current name. Both lists must grow in the same order, because selection is
 * matched by index.
 */
package meal.edit

import app.api.IntegratorApi
import app.data.DataManager
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.integrator.NutritionMealPatch
import com.melmenex.myhealth.models.integrator.NutritionMealPatchItem
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatInt
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import events.AnalyticsEvent
import kotlin.math.roundToInt

/**
 * Implementation of [MealEditPresenter].
 */
class MealEditPresenterImpl(
    private val localeInfo: LocaleInfo,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<MealEditView>(dataManager, i18n, dispatcher, Page.NutritionMealEdit), MealEditPresenter {

    /**
     * Read from the session store once, when the presenter is constructed.
     */
    private val api: IntegratorApi = dataManager.sessionStore.integratorApi

    /**
     * Stays empty until attachView sets it; fetch, save and the add dialog all use it.
     */
    private var mealId = ""
    /**
     * Starts true so rows report the loading view type until the first fetch ends, whether it
     * succeeds or fails.
     */
    private var loading = true

    /**
     * Row i here describes patch item i in patchItems, and saveMeal relies on that pairing.
     */
    private val items = mutableListOf<AnalyticsEvent>()
    private var mealName = ""

    /**
     * The list of items to set on a meal.
     */
    private val patchItems = mutableListOf<NutritionMealPatchItem>()

    /**
     * Fetch the meal and populate the UI.
     */
    private suspend fun fetchMeal(mealId: String) {
        // Wrapping the awaited call turns request or parsing errors into a failed Result, which
        // the onFailure block handles.
        val response = runCatching { api.getNutritionMeal(mealId).await() }

        if (response.isSuccess) {
            val attrs = response.getOrThrow().data.attributes
            mealName = attrs.name
            view?.setName(mealName)

            val calories = localize(R.string.nutritionUnitCalories)
            val locale = localeInfo.instance

            // Both lists are cleared before refilling so they stay index-aligned if the meal is
            // fetched again.
            items.clear()
            patchItems.clear()

            attrs.mealItems.forEach { item ->
                patchItems.add(
                    NutritionMealPatchItem(
                        item.item.id,
                        item.servingQty,
                        item.servingUnit
                    )
                )
                // Each fetched row starts selected. Calories are rounded to a whole number, so
                // 152.6 shows as 153 followed by the unit.
                items.add(
                    AnalyticsEvent.Item(
                        name = item.item.name,
                        servingSize = "${item.servingQty.formatDecimal()} ${item.servingUnit}",
                        calories = "${formatInt(item.nutrients.calories.roundToInt(), locale)} $calories",
                        selected = true,
                        mealId = this@MealEditPresenterImpl.mealId,
                        itemId = item.item.id,
                        showChevron = false
                    )
                )
            }

            loading = false
            view?.refreshItems()
        }

        // Emptying both lists and clearing loading makes the list show no rows instead of staying
        // in the loading state.
        response.onFailure { e ->
            items.clear()
            patchItems.clear()
            loading = false
            view?.refreshItems()
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetMeal))
            recordEvent(ApiError(e))
        }
    }

    /**
     * Save the meal.
     */
    private suspend fun saveMeal() {
        // Patch items line up by index with the list's meal items
        val mealItems = items.filterIsInstance<AnalyticsEvent.Item>()
        // For example, patch items [A, B, C] with rows selected [true, false, true] send [A, C]; a
        // patch item with no row at its index is dropped.
        val selected = patchItems.filterIndexed { index, _ ->
            val i = mealItems.getOrNull(index)
            i?.selected == true
        }

        val meal = NutritionMealPatch(
            selected,
            mealName
        )
        // The meal id becomes the record id and "nutrition-meals" the record type.
        val record = Record(meal, mealId, "nutrition-meals")
        val patchRequest = PatchRequest(record)
        val response = runCatching { api.updateNutritionMeal(mealId, patchRequest).await() }

        // The save spinner is turned off before the screen closes.
        if (response.isSuccess) {
            view?.setSaveLoading(false)

            view?.close()
        }

        response.onFailure { e ->
            view?.setSaveLoading(false)
            view?.showGenericError(localize(R.string.genericErrorContextNutritionSaveMeal))
            recordEvent(ApiError(e))
        }
    }

    /**
     * Counts every row, including deselected ones.
     */
    override val count: Int get() = items.size

    override fun renderItem(view: ItemBinder<AnalyticsEvent>, position: Int, itemCount: () -> Int) {
        items.getOrNull(position)?.let { item -> view.setItem(item) }
    }

    // 1 shows the meal items, 0 the loading state
    override fun getItemViewType(position: Int) = if (!loading) 1 else 0

    /**
     * Stores the meal id before launching any fetch, since fetched rows copy it.
     */
    override fun attachView(view: MealEditView, mealId: String) {
        super.attach(view)

        this.mealId = mealId

        view.setAttribution(
            localize(
                R.string.nutritionAttribution,
                mapOf("link" to "Nutritionix.com")
            )
        )

        // Re-attaching keeps existing rows and edits; a meal that loaded with no items is fetched
        // again.
        if (items.isEmpty()) {
            launch { fetchMeal(mealId) }
        }
    }

    override fun onAddClicked() {
        recordEvent(ButtonTap(Button.Add))
        view?.showInfoDialog(mealId, localize(R.string.nutritionSearchTitle))
    }

    override fun onSaveClicked() {
        recordEvent(ButtonTap(Button.Save))
        view?.setSaveLoading(true)
        launch { saveMeal() }
    }

    /**
     * Only stored here; it reaches the server on the next save.
     */
    override fun onNameChanged(value: String) {
        mealName = value
    }

    /**
     * Only Item rows with a non-null selected flag toggle; patchItems is untouched because the
     * save step filters it by index.
     */
    override fun onItemClick(position: Int) {
        (items.getOrNull(position) as? AnalyticsEvent.Item)?.let { item ->
            val selected = item.selected
            if (selected != null) {
                item.selected = !selected
                view?.refreshItems()
            }
        }
    }

    override fun addMealItem(
        itemId: String,
        name: String,
        quantity: Double,
        servingUnit: String,
        calories: Double
    ) {
        val calorieUnit = localize(R.string.nutritionUnitCalories)
        val locale = localeInfo.instance

        // The patch item and its row are appended together to keep index alignment. The new row
        // starts selected and carries no meal id.
        patchItems.add(NutritionMealPatchItem(itemId, quantity, servingUnit))

        items.add(
            AnalyticsEvent.Item(
                name = name,
                servingSize = "${quantity.formatDecimal()} $servingUnit",
                calories = "${formatInt(calories.roundToInt(), locale)} $calorieUnit",
                selected = true,
                itemId = itemId,
                showChevron = false
            )
        )
        // The list is redrawn so the appended row appears at the end.
        view?.refreshItems()
    }
}
