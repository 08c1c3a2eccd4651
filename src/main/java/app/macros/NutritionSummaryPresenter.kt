/*
 * Presents one day's nutrition log beside the user's nutrient goal. attach sets the title and
 * subtitle and launches fetchData, which loads the day's summary and, if none is cached yet, the
 * goal, both at once. It then renders calories, macros and nutrient details through showCalories.
 * The summary and goal are cached in fields that the render methods read, so rendering must follow
 * fetching. goalChanged reloads only the goal and renders again, and onStart and onStop handle the
 * expand toggle and the edit-goal prompt.
 */
package app.macros

import app.api.IntegratorApi
import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.integrator.NutritionLogSummary
import com.melmenex.myhealth.models.integrator.NutritionNutrientsGoal
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatInt
import com.melmenex.myhealth.util.formatPercent
import com.melmenex.myhealth.util.parseServerDate
import com.centivo.participant.R
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Implements MacroPresenter on top of BasePresenter, whose launch, localize, recordEvent, prefs
 * and nullable view this class uses throughout.
 */
class NutritionSummaryPresenter(private val localeInfo: LocaleInfo, private val tardis: Clock, dataManager: DataManager, i18n: Localizer, dispatcher: CoroutineDispatcher) : BasePresenter<MacroView>(dataManager, i18n, dispatcher, Page.NutritionSummary), MacroPresenter {

    /**
     * Holds the attributes of the first summary record for the day; it stays null if the fetch
     * fails or returns no records, and then showCalories draws nothing.
     */
    private var summary: NutritionLogSummary? = null
    /**
     * Holds the first goal record, which is kept whole so that onStop can pass its id on;
     * fetchData skips the goal request while this is non-null.
     */
    private var goal: Record<NutritionNutrientsGoal>? = null
    /**
     * Starts false, and each onStart call flips it.
     */
    private var expanded = false

    /**
     * Taken once from the session store, so every request this presenter makes goes through the
     * same API instance.
     */
    private val nutritionService: IntegratorApi = dataManager.sessionStore.integratorApi

    /**
     * The date string is sent to the server unchanged, and its parsed form is used only to build
     * the title.
     */
    override fun attach(view: MacroView, date: String) {
        super.attach(view)
        val parsedDate = parseServerDate(date)
        // The fetch runs in a coroutine, so the subtitle and title below are set before any data
        // arrives.
        launch { fetchData(date) }
        view.showSubtitle(localize(R.string.nutritionAttribution, mapOf("link" to "Nutritionix.com")))
        // Any date other than the clock's today gets a dated title, in the medium date format of
        // the current locale.
        if (!tardis.today().isEqual(parsedDate)) {
            view.setTitle(localize(R.string.nutritionSummaryTitleDate, mapOf("date" to formatDate(parsedDate, DateFormat.DateMedium, localeInfo.instance))))
        } else {
            view.setTitle(localize(R.string.nutritionSummaryTitleToday))
        }
    }

    /**
     * Re-fetches the goal even if one is cached, then re-renders from the summary already held.
     */
    override fun goalChanged() {
        launch { refreshGoal() }
    }

    /**
     * The first call flips the flag to true and shows the hide label; the next call shows the
     * view-more label again, and so on in turn.
     */
    override fun onStart() {
        expanded = !expanded //initially false so toggles to true
        when (expanded) {
            true -> {
                view?.showHeader(localize(R.string.nutritionSummaryHideMoreButton))
                view?.hideProgress()
            }
            false -> {
                view?.showHeader(localize(R.string.nutritionSummaryViewMoreButton))
                view?.showSuccess()
            }
        }
    }

    /**
     * Picks the prompt text from the cached goal: the grams wording is used only when at least one
     * of fat, carbohydrate or protein is above zero and the goal is set as grams; any other case,
     * including no goal, keeps the default text.
     */
    override fun onStop() {
        recordEvent(ButtonTap(Button.EditGoal))
        var message = localize(R.string.updateCalorieGoalText)
        if ((goal?.attributes?.nutrientTotalFat ?: 0) > 0 || (goal?.attributes?.nutrientTotalCarbohydrate ?: 0) > 0 || (goal?.attributes?.nutrientProtein ?: 0) > 0) {
            if (goal?.attributes?.goalSetAs == "grams") message = localize(R.string.updateCalorieGoalGramsText)
        }
        // The action runs only when the user confirms, and it passes on the cached goal's id.
        view?.showConfirmation(localize(R.string.updateCalorieGoalTitle), message, { view?.showUnit(goal?.id ?: "") })
    }

    /**
     * The fetch is awaited before rendering, so showCalories sees the new goal, or the old one if
     * the request failed.
     */
    private suspend fun refreshGoal() {
        fetchGoals()
        showCalories()
    }

    /**
     * The summary request starts first and runs at the same time as the goal request, and
     * rendering waits for both.
     */
    private suspend fun fetchData(date: String) {
        val cal = async { fetchSummary(date) }
        // The goal is cached across calls, so it is requested only on the first load unless
        // refreshGoal runs.
        if (goal == null) {
            val goal = async { fetchGoals() }
            goal.await()
        }
        // A failed summary leaves the field as it was, and showCalories still runs but draws
        // nothing if no summary was ever loaded.
        cal.await()
        showCalories()
    }

    /**
     * Failures are caught, shown as a generic error and recorded as an analytics event, and the
     * cached goal is left as it was.
     */
    private suspend fun fetchGoals() {
        val identifier = prefs.individualId
        runCatching {
            nutritionService.getNutritionNutrientsGoals(identifier).await()
        }.onSuccess {
            // Only the first record is kept, and an empty list sets the goal to null.
            goal = it.data.getOrNull(0)
        }.onFailure { ex ->
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetGoals))
            recordEvent(ApiError(ex))
        }
    }

    /**
     * Uses the same error handling as fetchGoals but with its own error message, and keeps only
     * the attributes of the first record.
     */
    private suspend fun fetchSummary(date: String) {
        val identifier = prefs.individualId
        runCatching {
            nutritionService.getNutritionLogSummaries(identifier, date).await()
        }.onSuccess {
            summary = it.data.getOrNull(0)?.attributes
        }.onFailure { ex ->
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetSummary))
            recordEvent(ApiError(ex))
        }
    }

    /**
     * Draws nothing unless both the view and the summary are present, and draws the macros and
     * detail values before the calorie section.
     */
    private fun showCalories() {
        val locale = localeInfo.instance
        val calories = localize(R.string.nutritionNutrientsCaloriesLabel)
        view?.let { view ->
            summary?.let { n ->
                showMacros(view, n)
                showSummaryValues(view, n, locale)
                // A missing goal and a goal of zero or less are treated the same, and both use the
                // plain calorie line below.
                val goalCalories = goal?.attributes?.nutrientCalories ?: 0
                if (goalCalories > 0) {
                    view.clearMacros()
                    // For example, a goal of 2000 and an intake of 2300 give -300, which sets
                    // exceeded to true and displays 300.
                    var difference = goalCalories - n.nutrientCalories
                    val exceeded = difference < 0
                    difference = abs(difference)
                    view.showSummary(formatInt(goalCalories, locale), formatInt(n.nutrientCalories, locale), formatInt(difference, locale), exceeded)
                } else {
                    // Without a calorie goal only the day's total is shown, such as 1850 followed
                    // by the localized calories label.
                    view.hideLoading12()
                    view.setCalories(formatInt(n.nutrientCalories, locale) + " " + calories)
                }
            }
        }
    }

    /**
     * Milligrams are used for cholesterol, potassium and sodium, and grams for the rest; every
     * value is an integer formatted for the locale.
     */
    private fun showSummaryValues(view: MacroView, n: NutritionLogSummary, locale: Locale) {
        val grams = localize(R.string.nutritionUnitGrams)
        val mg = localize(R.string.nutritionUnitMilligrams)
        // When there are no other nutrients, null is passed instead of a zero amount.
        val other: String? = if (n.nutrientOther > 0) formatInt(n.nutrientOther, locale) + " " + grams else null
        view.showNutrientDetails(formatInt(n.nutrientCalories, locale), formatInt(n.nutrientCholesterol, locale) + " " + mg, formatInt(n.nutrientDietaryFiber, locale) + " " + grams,
                formatInt(n.nutrientPotassium, locale) + " " + mg, formatInt(n.nutrientProtein, locale) + " " + grams, formatInt(n.nutrientSaturatedFat, locale) + " " + grams,
                formatInt(n.nutrientSodium, locale) + " " + mg, formatInt(n.nutrientSugars, locale) + " " + grams, formatInt(n.nutrientTotalCarbohydrate, locale) + " " + grams,
                formatInt(n.nutrientTotalFat, locale) + " " + grams, other)
    }

    /**
     * Builds values for fat, carbohydrate, protein and other, and then picks a layout from the
     * goal type; a goal type of null, including when every goal value is zero or less, uses the
     * plain two-value layout.
     */
    private fun showMacros(view: MacroView, n: NutritionLogSummary) {
        val value = localize(R.string.nutritionSummaryMacrosValueLabel)
        val goalLabel = localize(R.string.nutritionSummaryMacrosGoalLabel)
        val remaining = localize(R.string.nutritionSummaryMacrosRemainingLabel)
        val na = localize(R.string.notAvailableAbbr)

        val fat: Int = n.nutrientTotalFat
        val fatPercent: Int = n.nutrientTotalFatPct
        val fatPercentString: String = formatPercent(fatPercent)
        // Consumed amounts force the gram text, so zero shows as 0 g, while goals pass false and a
        // goal of zero shows as not available.
        val fatString: String = formatAmount(fat, true)
        val fatGoal: Int = goal?.attributes?.nutrientTotalFat ?: 0
        val fatGoalString: String = formatAmount(fatGoal, false)
        val fatPercentGoal: Int = goal?.attributes?.nutrientTotalFatPct ?: 0
        val fatPercentGoalString: String = formatPercent(fatPercentGoal)
        // For example, a goal of 70 and an intake of 50 give 20 g, an intake of 80 gives -10 g,
        // and a goal of zero shows as not available.
        val fatRemainingString: String = formatAmount(if (fatGoal == 0) 0 else (fatGoal - fat), fatGoal != 0)

        val carb: Int = n.nutrientTotalCarbohydrate
        val carbPercent: Int = n.nutrientTotalCarbohydratePct
        val carbPercentString: String = formatPercent(carbPercent)
        val carbString: String = formatAmount(carb, true)
        val carbGoal: Int = goal?.attributes?.nutrientTotalCarbohydrate ?: 0
        val carbGoalString: String = formatAmount(carbGoal, false)
        val carbPercentGoal: Int = goal?.attributes?.nutrientTotalCarbohydratePct ?: 0
        val carbPercentGoalString: String = formatPercent(carbPercentGoal)
        val carbRemainingString: String = formatAmount(if (carbGoal == 0) 0 else (carbGoal - carb), carbGoal != 0)

        val protein: Int = n.nutrientProtein
        val proteinPercent: Int = n.nutrientProteinPct
        val proteinPercentString: String = formatPercent(proteinPercent)
        val proteinString: String = formatAmount(protein, true)
        val proteinGoal: Int = goal?.attributes?.nutrientProtein ?: 0
        val proteinGoalString: String = formatAmount(proteinGoal, false)
        val proteinPercentGoal: Int = goal?.attributes?.nutrientProteinPct ?: 0
        val proteinPercentGoalString: String = formatPercent(proteinPercentGoal)
        val proteinRemainingString: String = formatAmount(if (proteinGoal == 0) 0 else (proteinGoal - protein), proteinGoal != 0)

        val other: Int = n.nutrientOther
        val otherPercent: Int = n.nutrientOtherPct
        val otherPercentString: String = formatPercent(otherPercent)
        val otherString: String = formatAmount(other, true)

        // The other amount is sent as an empty string unless its percentage is above zero.
        view.showMacroSummary(fatString, fatPercent, carbString, carbPercent, proteinString, proteinPercent, if (otherPercent > 0) otherString else "", otherPercent)

        var goalType = goal?.attributes?.goalSetAs
        // Negative goal values count as unset here, just as zero does.
        if (fatPercentGoal <= 0 && carbPercentGoal <= 0 && proteinPercentGoal <= 0 && fatGoal <= 0 && carbGoal <= 0 && proteinGoal <= 0) {
            view.showEmptyState()
            goalType = null //no goal set, so only the plain values are shown below
        } else {
            view.showProgress()
        }

        val fatGoalMacroValue = MacroValue(label = goalLabel, value = fatGoalString)
        val fatPercentGoalMacroValue = MacroValue(value = fatPercentGoalString)
        val fatRemainingMacroValue = MacroValue(label = remaining, value = fatRemainingString)
        // The percentage remaining is not worked out, so this slot holds a single space in the
        // grams layout.
        val fatPercentRemainingMacroValue = MacroValue(value = " ")
        val carbGoalMacroValue = MacroValue(label = goalLabel, value = carbGoalString)
        val carbPercentGoalMacroValue = MacroValue(value = carbPercentGoalString)
        val carbRemainingMacroValue = MacroValue(label = remaining, value = carbRemainingString)
        val carbPercentRemainingMacroValue = MacroValue(value = " ")
        val proteinGoalMacroValue = MacroValue(label = goalLabel, value = proteinGoalString)
        val proteinPercentGoalMacroValue = MacroValue(value = proteinPercentGoalString)
        val proteinRemainingMacroValue = MacroValue(label = remaining, value = proteinRemainingString)
        val proteinPercentRemainingMacroValue = MacroValue(value = " ")
        // The other category has no goal in the goal record, so its goal and remaining slots
        // always show not available.
        val unknownGoalMacroValue = MacroValue(label = goalLabel, value = na)
        val unknownPercentGoalMacroValue = MacroValue(value = na)
        val unknownRemainingMacroValue = MacroValue(label = remaining, value = na)
        val unknownPercentRemainingMacroValue = MacroValue(value = na)
        when (goalType) {
            "grams" -> {
                // Grams layout: grams first and percentage second, then the gram goal with its
                // percentage, then the grams remaining.
                view.setFat(MacroValue(label = value, value = fatString), MacroValue(value = fatPercentString), fatGoalMacroValue, fatPercentGoalMacroValue, fatRemainingMacroValue, fatPercentRemainingMacroValue)
                view.setCarbohydrates(MacroValue(label = value, value = carbString), MacroValue(value = carbPercentString), carbGoalMacroValue, carbPercentGoalMacroValue,
                        carbRemainingMacroValue, carbPercentRemainingMacroValue)
                view.setProtein(MacroValue(label = value, value = proteinString), MacroValue(value = proteinPercentString), proteinGoalMacroValue, proteinPercentGoalMacroValue, proteinRemainingMacroValue, proteinPercentRemainingMacroValue)
                if (other > 0) {
                    view.setOther(MacroValue(label = value, value = otherString), MacroValue(value = otherPercentString), unknownGoalMacroValue, unknownPercentGoalMacroValue, unknownRemainingMacroValue, unknownPercentRemainingMacroValue)
                } else {
                    view.showError()
                }
            }
            "percentages" -> {
                // Percentages layout: each pair is swapped so the percentage leads, and the
                // remaining row puts a blank in its first slot and the grams remaining in its
                // second.
                view.setFat(MacroValue(label = value, value = fatPercentString), MacroValue(value = fatString), MacroValue(label = goalLabel, value = fatPercentGoalString), MacroValue(value = fatGoalString),
                        MacroValue(label = remaining, value = " "), MacroValue(value = fatRemainingString))
                view.setCarbohydrates(MacroValue(label = value, value = carbPercentString), MacroValue(value = carbString), MacroValue(label = goalLabel, value = carbPercentGoalString), MacroValue(value = carbGoalString),
                        MacroValue(label = remaining, value = " "), MacroValue(value = carbRemainingString))
                view.setProtein(MacroValue(label = value, value = proteinPercentString), MacroValue(value = proteinString), MacroValue(label = goalLabel, value = proteinPercentGoalString), MacroValue(value = proteinGoalString),
                        MacroValue(label = remaining, value = " "), MacroValue(value = proteinRemainingString))
                if (other > 0) {
                    view.setOther(MacroValue(label = value, value = otherPercentString), MacroValue(value = otherString), unknownGoalMacroValue, unknownPercentGoalMacroValue, unknownRemainingMacroValue, unknownPercentRemainingMacroValue)
                } else {
                    view.showError()
                }
            }
            else -> {
                // With no goal type, only the value row is passed, so no goal or remaining rows
                // are set.
                view.setFat(MacroValue(label = value, value = fatString), MacroValue(value = fatPercentString))
                view.setCarbohydrates(MacroValue(label = value, value = carbString), MacroValue(value = carbPercentString))
                view.setProtein(MacroValue(label = value, value = proteinString), MacroValue(value = proteinPercentString))
                if (other > 0) {
                    view.setOther(MacroValue(label = value, value = otherString), MacroValue(value = otherPercentString))
                } else {
                    view.showError()
                }
            }
        }
    }

    // Zero amounts show as "not available" unless forceNonZero is set
    private fun formatAmount(amount: Int, forceNonZero: Boolean) = if (forceNonZero || amount != 0) formatInt(amount, localeInfo.instance) + " " + localize(R.string.nutritionUnitGrams) else localize(R.string.notAvailableAbbr)
}
