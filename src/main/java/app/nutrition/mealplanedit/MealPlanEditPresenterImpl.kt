/*
 * Presenter for the meal-plan edit screen. It fetches the plan once on attach and turns each
 * occasion into two parallel lists: display rows (occasions) and patch entries (patchOccasions).
 * Both lists are built in the same order, and calorieByItemId keeps each item's rounded calories.
 * Adding items, toggling selection and renaming change this shared state in place, and each
 * calorie change re-totals the occasions. save() sends a PATCH whose contents depend on the two
 * lists staying aligned by index, both for occasions and for items within them.
 */
package app.nutrition.mealplanedit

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
import com.melmenex.myhealth.models.integrator.NutritionMealPlanPatch
import com.melmenex.myhealth.models.integrator.NutritionMealPlanPatchMealItem
import com.melmenex.myhealth.models.integrator.NutritionMealPlanPatchOccasionItem
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatInt
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import mealplan.save.MealPlanOccasionItem
import events.AnalyticsEvent.Item
import org.threeten.bp.LocalTime
import kotlin.math.roundToInt

class MealPlanEditPresenterImpl(
    private val localeInfo: LocaleInfo,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<MealPlanEditView>(dataManager, i18n, dispatcher, Page.NutritionMealPlanEdit),
    MealPlanEditPresenter {

    /**
     * Used for both the initial GET and the PATCH on save.
     */
    private val repository: IntegratorApi = dataManager.sessionStore.integratorApi
    /**
     * Set in attach before any fetch or save, and used as both the request path and the record id.
     */
    private var mealPlanId: String = ""

    /**
     * Keyed by itemId, so two rows sharing an itemId share one entry and the later write wins.
     */
    private val calorieByItemId = hashMapOf<String, Int>()
    private val occasions = arrayListOf<MealPlanOccasionItem>()
    /**
     * Index i here must describe the same occasion as occasions[i], and item j the same item,
     * because saveMealPlan pairs them by position.
     */
    private val patchOccasions = arrayListOf<NutritionMealPlanPatchOccasionItem>()
    /**
     * Filled from the fetched plan, overwritten by changeName, and sent as the plan name on save.
     */
    private var mealPlanName: String = ""

    /**
     * Cleared after the fetch both on success and on failure, so the list never stays on the
     * loading row.
     */
    private var isLoading = true

    override val count: Int
        get() = occasions.size

    override fun getItemViewType(position: Int): Int {
        // Every position reports Loading until the fetch ends; after that, every position is an
        // occasion row.
        return if (isLoading) Loading
        else MealPlanOccasionView
    }

    override fun attach(view: MealPlanEditView, mealPlanId: String) {
        super.attach(view)

        this.mealPlanId = mealPlanId

        view.showAttribution(
            localize(
                R.string.nutritionAttribution,
                mapOf("link" to "Nutritionix.com")
            )
        )

        // A fetch starts only while there are no occasions, so re-attaching after a successful
        // load reuses the list. After a failed fetch, or one that returned no occasions, the next
        // attach fetches again.
        if (occasions.isEmpty()) {
            launch {
                fetchMealPlan(mealPlanId)
            }
        }
    }

    /**
     * Out-of-range positions are ignored, which covers a render during a fetch that has just
     * cleared the list.
     */
    override fun renderItem(view: ItemBinder<MealPlanOccasionItem>, i: Int, adapterPosition: () -> Int) {
        occasions.getOrNull(i)?.let { occasion ->
            view.setItem(occasion)
        }
    }

    override fun saveMealItem(
        itemId: String,
        brand: String,
        name: String,
        servingQty: Double,
        servingUnit: String,
        calories: Double,
        occasion: String
    ) {
        val calorieUnit = localize(R.string.nutritionUnitCalories)
        val locale = localeInfo.instance
        // Recorded like the fetched items' calories, so recalculateCalories counts the new item.
        calorieByItemId[itemId] = calories.roundToInt()

        // The new row is matched by occasion name. If no occasion matches, nothing is shown, but
        // the calorie entry above still exists.
        occasions.firstOrNull { it.name == occasion }?.let { occasionItem ->
            occasionItem.items.add(
                Item(
                    brand = brand,
                    calories = "${formatInt(calories.roundToInt(), locale)} $calorieUnit",
                    itemId = itemId,
                    name = name,
                    selected = true,
                    servingSize = "${servingQty.formatDecimal()} $servingUnit",
                    showChevron = false
                )
            )
        }

        // Appending at the end of both lists keeps the new item at the same index j in each, so
        // saveMealPlan pairs it correctly.
        patchOccasions.firstOrNull { it.occasionName == occasion }?.let { occasionItem ->
            occasionItem.mealItems.add(
                NutritionMealPlanPatchMealItem(
                    itemId, servingQty, servingUnit
                )
            )
        }

        recalculateCalories()
    }

    override fun onTimeChanged(occasion: String, time: LocalTime) {

    }

    /**
     * Despite the name, this records an Add tap and opens the item picker for the occasion.
     */
    override fun onNameChanged(occasion: String) {
        recordEvent(ButtonTap(Button.Add))
        view?.openItemPicker(mealPlanId, occasion, localize(R.string.nutritionSearchTitle))
    }

    override fun onCaloriesChanged(occasion: String, index: Int) {
        occasions.firstOrNull { it.name == occasion }?.let {
            // Rows whose selected is null cannot be toggled and trigger no recalculation.
            it.items.getOrNull(index)?.let { item ->
                item.selected?.let { selected ->
                    item.selected = !selected

                    recalculateCalories()
                }
            }
        }
    }

    /**
     * Re-totals every occasion from the selected rows only; an itemId missing from calorieByItemId
     * counts as 0. For example, selected rows of 120 and 80 plus a deselected row of 300 give
     * "200" followed by the unit.
     */
    private fun recalculateCalories() {
        val calorieUnit = localize(R.string.nutritionUnitCalories)

        for (occasion in occasions) {
            val totalCalories = occasion.items
                .filter {
                    it.selected == true
                }
                .map {
                    calorieByItemId[it.itemId] ?: 0
                }
                .sum()

            // Whichever calorie field is already non-null is updated. Fetched occasions only set
            // subCalories, so that field is the one that changes for them.
            when {
                occasion.calories != null -> {
                    occasion.calories = "$totalCalories $calorieUnit"
                }

                occasion.subCalories != null -> {
                    occasion.subCalories = "$totalCalories $calorieUnit"
                }
            }
        }

        view?.refreshItems()
    }

    override fun save() {
        recordEvent(ButtonTap(Button.Save))
        // The loading state is cleared in both outcome branches of saveMealPlan.
        view?.setSaveLoading(true)
        launch {
            saveMealPlan()
        }
    }

    override fun changeName(value: String) {
        mealPlanName = value
    }

    private suspend fun fetchMealPlan(mealPlanId: String) {
        // All three collections are reset before the request, so a refetch starts from empty
        // rather than appending.
        occasions.clear()
        patchOccasions.clear()
        calorieByItemId.clear()

        runCatching {
            repository.getNutritionMealPlan(mealPlanId).await()
        }.onSuccess { response ->
            val attributes = response.data.attributes
            mealPlanName = attributes.name
            view?.setName(mealPlanName)

            val calorieUnit = localize(R.string.nutritionUnitCalories)

            val occasionItems = attributes.occasionItems

            occasionItems.forEach {
                val incomingItems = it.mealItems

                patchOccasions += NutritionMealPlanPatchOccasionItem(
                    mealItems = ArrayList(incomingItems.map {
                        NutritionMealPlanPatchMealItem(
                            itemId = it.item.id,
                            servingQty = it.servingQty,
                            servingUnit = it.servingUnit
                        )
                    }),
                    occasionName = it.occasion.name
                )

                // Running total of this occasion's rounded calories, used for the initial
                // subCalories.
                var totalCalories = 0
                val items = ArrayList(incomingItems.map {
                    // Each item is rounded before it is summed. For example, 99.6 and 50.4 become
                    // 100 and 50, giving 150.
                    val calories = it.nutrients.calories.roundToInt()
                    calorieByItemId[it.item.id] = calories
                    totalCalories += calories

                    Item(
                        brand = it.item.brand,
                        calories = "$calories $calorieUnit",
                        itemId = it.item.id,
                        mealPlanId = this.mealPlanId,
                        name = it.item.name,
                        selected = true,
                        servingSize = "${it.servingQty.formatDecimal()} ${it.servingUnit}",
                        showChevron = false
                    )
                })

                val item = MealPlanOccasionItem(
                    displayName = it.occasion.displayName,
                    items = items,
                    name = it.occasion.name,
                    subCalories = "$totalCalories $calorieUnit"
                )

                occasions += item
            }

            // The flag is cleared only after all occasions are built, so the refresh renders the
            // full list.
            isLoading = false

            view?.refreshItems()
        }.onFailure { error ->
            isLoading = false
            view?.refreshItems()
            view?.showGenericError(
                localize(R.string.genericErrorContextNutritionGetMealPlan)
            )

            recordEvent(data = ApiError(error))
        }
    }

    private suspend fun saveMealPlan() {

        // Only meal items that are still selected in the list are sent
        val occasions = patchOccasions.mapIndexedNotNull { i, occasion ->
            val items = occasion.mealItems.mapIndexedNotNull { j, item ->
                if (this.occasions.getOrNull(i)?.items?.getOrNull(j)?.selected == true) {
                    item
                } else {
                    null
                }
            }

            // An occasion whose items are all deselected is left out of the request entirely.
            if (items.isNotEmpty()) {
                NutritionMealPlanPatchOccasionItem(
                    mealItems = ArrayList(items), occasionName = occasion.occasionName
                )
            } else {
                null
            }

        }

        val request = PatchRequest(
            Record(
                attributes = NutritionMealPlanPatch(occasions, name = mealPlanName),
                id = mealPlanId,
                type = "nutrition-meal-plans"
            )
        )

        runCatching {
            repository.updateNutritionMealPlan(mealPlanId, request).await()
        }.onSuccess {
            view?.setSaveLoading(false)

            // The screen closes only after a successful save; on failure it stays open with the
            // edits kept.
            view?.close()
        }.onFailure { error ->
            view?.setSaveLoading(false)

            view?.showGenericError(
                localize(R.string.genericErrorContextNutritionSaveMealPlan)
            )

            recordEvent(data = ApiError(error))
        }
    }

    private companion object {

        /**
         * View types returned by getItemViewType.
         */
        const val Loading = 0
        const val MealPlanOccasionView = 1
    }
}
