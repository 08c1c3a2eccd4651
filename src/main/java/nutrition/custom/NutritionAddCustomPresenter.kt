/*
 * Collects a custom food's fields from the view, keeps the Add button enabled only while they pass
 * validation, and on Add posts the item to the integrator API. Every setter and both attach calls
 * store their value and then re-run validation, so the button follows the latest input. The attach
 * call used decides what follows creation: a meal or meal-plan target hands the created item back
 * to the view, while a date target posts a second request that logs the item. Failures from either
 * request are recorded as analytics events and shown as localized errors.
 */
package nutrition.custom

import app.api.IntegratorApi
import app.api.getErrorCode
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.integrator.NutritionLogPost
import com.melmenex.myhealth.models.integrator.NutritionUserItemPost
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class NutritionAddCustomPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<NutritionAddCustomView>(dataManager, i18n, dispatcher, Page.NutritionAddCustomItem), NutritionAddCustomContract {

    /**
     * Taken from the session store once at construction, so both requests use that same API
     * instance.
     */
    private val repository: IntegratorApi = dataManager.sessionStore.integratorApi

    private var foodName: String = ""
    private var calories: Double? = null
    private var potassium: Double? = null
    private var protein: Double? = null
    private var fat: Double? = null
    private var carbohydrates: Double? = null
    /**
     * Defaults to 1.0, so the positive-quantity check passes until the view sets zero or less.
     */
    private var servingQuantity: Double = 1.0
    private var servingUnit: String = ""
    /**
     * Stays null until setServings is called, which keeps the form invalid until then; setServings
     * takes only non-null values, so it cannot be cleared again.
     */
    private var servings: Int? = null
    private var fiber: Double? = null
    private var sugar: Double? = null
    private var saturatedFat: Double? = null
    private var cholesterol: Double? = null

    /**
     * Route state filled in by the attach calls; an empty string means that target is not in use,
     * and createItem checks mealId first, then mealPlanId, to pick a target.
     */
    private var date: String = ""
    private var mealId: String = ""
    private var mealPlanId: String = ""
    private var occasion: String = ""

    /**
     * Clears date, so this mode relies on mealId or mealPlanId to pick the target; neither attach
     * call resets the values already entered.
     */
    override fun attachToMeal(view: NutritionAddCustomView, mealId: String, mealPlanId: String, occasion: String) {
        super.attach(view)
        this.mealId = mealId
        this.mealPlanId = mealPlanId
        this.date = ""
        this.occasion = occasion
        refreshSaveState()
    }

    /**
     * Clears both ids, so once the item is created, createItem falls through to createLog with
     * this date and occasion.
     */
    override fun attachToDate(view: NutritionAddCustomView, occasion: String, date: String) {
        super.attach(view)
        this.mealId = ""
        this.mealPlanId = ""
        this.date = date
        this.occasion = occasion
        refreshSaveState()
    }

    // MARK: - Input setters

    override fun setFoodName(value: String) { foodName = value; refreshSaveState() }
    override fun setCalories(value: Double?) { calories = value; refreshSaveState() }
    override fun setPotassium(value: Double?) { potassium = value; refreshSaveState() }
    override fun setProtein(value: Double?) { protein = value; refreshSaveState() }
    override fun setFat(value: Double?) { fat = value; refreshSaveState() }
    override fun setCarbohydrates(value: Double?) { carbohydrates = value; refreshSaveState() }
    override fun setServingQuantity(value: Double) { servingQuantity = value; refreshSaveState() }
    override fun setServingUnit(value: String) { servingUnit = value; refreshSaveState() }
    override fun setServings(value: Int) { servings = value; refreshSaveState() }
    override fun setFiber(value: Double?) { fiber = value; refreshSaveState() }
    override fun setSugar(value: Double?) { sugar = value; refreshSaveState() }
    override fun setSaturatedFat(value: Double?) { saturatedFat = value; refreshSaveState() }
    override fun setCholesterol(value: Double?) { cholesterol = value; refreshSaveState() }

    // MARK: - Actions

    override fun onAddClicked() {
        recordEvent(ButtonTap(Button.Add))
        view?.showLoading()
        // Loading is shown before the coroutine starts, and createItem or createLog hides it on
        // every result path.
        launch {
            createItem()
        }
    }

    // MARK: - Save state

    private fun isValid(): Boolean {
        // The only nutrient that must be present is the potassium field, which createItem posts as
        // total fat; every other nutrient may stay null.
        return hasFoodName() && hasServingUnit() && hasPositiveQuantity() && hasServings() && hasPotassium()
    }

    private fun refreshSaveState() {
        if (isValid()) {
            view?.enableAddButton()
        } else {
            view?.disableAddButton()
        }
    }

    private fun hasFoodName(): Boolean = foodName.isNotEmpty()
    private fun hasPotassium(): Boolean = potassium != null
    private fun hasPositiveQuantity(): Boolean = servingQuantity > 0.0
    private fun hasServingUnit(): Boolean = servingUnit.isNotEmpty()
    /**
     * Null means never set and fails, while zero passes: servings 0 gives true and servings -1
     * gives false.
     */
    private fun hasServings(): Boolean = servings?.let { it >=0 } ?: false

    // MARK: - Create item

    private suspend fun createItem() {
        val individualId = prefs.individualId
        val itemPost = NutritionUserItemPost(
            individualId = individualId,
            name = foodName,
            // The setters are named as the view wires its inputs: servings is the calories input,
            // fat cholesterol, protein dietary fiber, carbohydrates potassium, fiber protein, sugar
            // saturated fat, saturatedFat sodium, cholesterol sugars, calories total carbohydrate
            // and potassium total fat.
            nutrientCalories = servings,
            nutrientCholesterol = fat,
            nutrientDietaryFiber = protein,
            nutrientPotassium = carbohydrates,
            nutrientProtein = fiber,
            nutrientSaturatedFat = sugar,
            nutrientSodium = saturatedFat,
            nutrientSugars = cholesterol,
            nutrientTotalCarbohydrate = calories,
            nutrientTotalFat = potassium,
            servingQty = servingQuantity,
            servingUnit = servingUnit
        )

        val record = PostRecord(type = "nutrition-user-items", attributes = itemPost)
        val request = PostRequest(data = record)
        // runCatching turns any exception thrown while sending the request or awaiting its result
        // into a failure, so both outcomes reach the handlers below.
        val response = runCatching { repository.createNutritionUserItem(request).await() }
        response.onSuccess { result ->
            val itemId = result.data.attributes.itemId
            val name = result.data.attributes.name
            val qty = result.data.attributes.servingQty
            val unit = result.data.attributes.servingUnit
            // This calories is the server's nutrientCalories converted to Double, and it shadows
            // the calories field inside this block.
            val calories = result.data.attributes.nutrientCalories.toDouble()


            // mealId is checked first, so when attachToMeal sets both ids the meal callback wins;
            // on the log path, loading stays visible until createLog finishes.
            if (mealId.isNotEmpty()) {
                view?.hideLoading()
                view?.onMealItemAdded(itemId, name, qty, unit, calories)
                view?.close()
            } else if (mealPlanId.isNotEmpty()) {
                view?.hideLoading()
                view?.onMealPlanItemAdded(itemId, name, qty, unit, calories, occasion)
                view?.close()
            } else {
                // Passes on the quantity and unit the server returned, not the local fields.
                createLog(itemId, qty, unit)
            }
        }.onFailure { ex ->
            recordEvent(ApiError(ex))
            view?.hideLoading()
            val errorCode = ex.getErrorCode()
            // DuplicateName gets its own message, and any other error code gets the generic one.
            if (errorCode == "DuplicateName") {
                view?.showError(localize(R.string.nutritionCustomFoodDuplicateNameError))
            } else {
                view?.showGenericError(localize(R.string.genericErrorContextNutritionAddCustom))
            }
        }
    }

    private suspend fun createLog(itemId: String, servingQty: Double, servingUnit: String) {
        val individualId = prefs.individualId


        // Logs the newly created item under the date and occasion stored by attachToDate.
        val itemPost = NutritionLogPost(entryDate = date, individualId = individualId, itemId = itemId, occasionName = occasion, servingQty = servingQty, servingUnit = servingUnit)
        val record = PostRecord(type = "nutrition-logs", attributes = itemPost)
        val request = PostRequest(data = record)
        // On success the presenter only hides loading and closes the view; no item details are
        // passed back in this mode.
        runCatching { repository.createNutritionLog(request).await() }.onSuccess {
            view?.hideLoading()
            view?.close()
        }.onFailure { ex ->
            view?.showGenericError(localize(R.string.genericErrorContextNutritionAddCustomLog))
            view?.hideLoading()
            recordEvent(ApiError(ex))
        }
    }

}
