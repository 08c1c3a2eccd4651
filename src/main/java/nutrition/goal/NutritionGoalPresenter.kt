/*
 * Loads one nutrition goal's calorie value through the integrator API and saves edits to it,
 * driving a GoalView. attach stores the goal id and fetches the goal in a coroutine; the result
 * fills nutrientCalories and is shown. onCaloriesChanged keeps each edited value. onSaveClicked
 * sends that value as a PatchRequest, and on success it notifies the view, stops the spinner and
 * closes.
 */
package nutrition.goal

import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.integrator.NutritionNutrientsGoalPatch
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class NutritionGoalPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
): BasePresenter<GoalView>(dataManager, i18n, dispatcher, Page.NutritionGoalEdit), GoalPresenter {

    /**
     * The current edited value starts at 0 and is replaced by the fetched goal and by each input
     * change.
     */
    private var nutrientCalories = 0
    private val goalRepository = dataManager.sessionStore.integratorApi
    /**
     * Set by attach and used both as the call argument and as the record id when saving.
     */
    private var goalId = ""

    private suspend fun fetchGoal(goalId: String) {
        runCatching {
            goalRepository.getNutritionNutrientsGoal(goalId).await()
        }.onSuccess { response ->
            val attributes = response.data.attributes
            nutrientCalories = attributes.nutrientCalories
            // When view is null, the value is kept but not shown.
            view?.showCalories(nutrientCalories)
        }.onFailure { e ->
            recordEvent(ApiError(e))
        }
    }

    private suspend fun saveGoal() {
        val goal = NutritionNutrientsGoalPatch(nutrientCalories)
        val response = PatchRequest(
            data=Record(
                type = "nutrition-nutrients-goals",
                id = goalId,
                attributes = goal
            )
        )
        runCatching {
            goalRepository.updateNutritionNutrientsGoal(goalId, response).await()
        }.onSuccess {
            view?.run {
                notifyGoalChanged()
                setSaveLoading(false)
                // notifyGoalChanged runs before close, because the dialog's close clears the
                // listener it invokes.
                close()
            }
        }.onFailure { e ->
            view?.setSaveLoading(false)
            recordEvent(ApiError(e))
        }

    }

    override fun onCaloriesChanged(v: Int) {
        nutrientCalories = v
    }

    override fun onSaveClicked() {
        recordEvent(ButtonTap(Button.Save))
        // The spinner turns on here and is turned off in both outcomes of saveGoal.
        view?.setSaveLoading(true)
        launch {
            saveGoal()
        }
    }

    override fun attach(view: GoalView, goalId: String) {
        super.attach(view)
        // goalId is stored before the fetch, so a later save targets the same goal.
        this.goalId = goalId
        launch {
            fetchGoal(goalId)
        }
    }

}
