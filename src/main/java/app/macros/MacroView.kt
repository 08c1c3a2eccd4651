/*
 * Display contract a macro screen implements so a presenter can push progress, error, empty,
 * confirmation and success states, per-category macro rows and nutrient summaries. Values arrive
 * as preformatted strings, apart from the Int recommended quantities and the summary visibility
 * flag.
 */
package app.macros

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface MacroView : InternalNameProvider, ErrorHandler {
    fun showProgress()
    fun hideProgress()
    fun hideLoading12()
    fun showError()
    fun showSummary(calories: String, protein: String, carbohydrates: String, isVisible: Boolean)
    fun setTitle(title: String)
    fun setCalories(cal: String)
    /**
     * Each category setter takes two required MacroValues and up to four optional sub-rows that
     * default to null, so callers pass only the rows they have.
     */
    fun setProtein(unit: MacroValue, label: MacroValue, sub1:MacroValue? = null, sub2:MacroValue? = null,sub3:MacroValue? = null, sub4:MacroValue? = null)
    fun setCarbohydrates(unit: MacroValue, label: MacroValue, sub1:MacroValue? = null, sub2:MacroValue? = null,sub3:MacroValue? = null, sub4:MacroValue? = null)
    fun setFat(unit: MacroValue, label: MacroValue, sub1:MacroValue? = null, sub2:MacroValue? = null,sub3:MacroValue? = null, sub4:MacroValue? = null)
    fun setOther(unit: MacroValue, label: MacroValue, sub1:MacroValue? = null, sub2:MacroValue? = null,sub3:MacroValue? = null, sub4:MacroValue? = null)
    fun clearMacros()
    fun showEmptyState()
    fun showConfirmation(title: String, message: String, onConfirm: () -> Unit)
    fun showSuccess()
    fun showHeader(text: String)
    fun showUnit(text: String)
    fun showSubtitle(text: String)
    /**
     * other is the only nullable nutrient; every other value must be supplied as text.
     */
    fun showNutrientDetails(
        calories: String,
        cholesterol: String,
        dietaryFiber: String,
        potassium: String,
        protein: String,
        saturatedFat: String,
        sodium: String,
        sugars: String,
        totalCarbohydrates: String,
        totalFat: String,
        other: String?
    )
    /**
     * Each title is paired with an Int recommended quantity, the only numeric parameters in this
     * contract.
     */
    fun showMacroSummary(
        calTitle: String,
        calRecQty: Int,
        proTitle: String,
        proRecQty: Int,
        carbTitle: String,
        carbRecQty: Int,
        fatTitle: String,
        fatRecQty: Int
    )

}
