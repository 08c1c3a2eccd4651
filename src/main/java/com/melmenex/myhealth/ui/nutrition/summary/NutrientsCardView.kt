/*
 * Builds a bordered card showing a fixed set of nutrient rows, each a label and a value text view,
 * all inflated from one layout into the card itself. The card's own look (no elevation, a stroke,
 * a corner radius, and stroke and background colors from the theme) is set once at construction.
 * Callers fill the labels through setLabelTexts with a Localizer, then push each value as a
 * ready-formatted string through its setter; the matching getter reads the text back from the same
 * view. View references are looked up on every access, so a missing or differently typed view
 * turns a call into a no-op or an empty result.
 */
package com.melmenex.myhealth.ui.nutrition.summary

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.dpToPx
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import app.main.AppThemeAttrs

/**
 * The (Context, AttributeSet?) constructor is the form the layout inflater calls, so the card can
 * be declared in XML; no code-only constructor exists here.
 */
class NutrientsCardView(
    context: Context,
    attrs: AttributeSet?
) : MaterialCardView(context, attrs) {

    /**
     * Runs when the card is constructed. Inflating with this card as the root makes the layout's
     * children descendants of the card, which is what lets the findViewById lookups below find
     * them.
     */
    init {
        View.inflate(this.context, R.layout.nutrients_card_view, this)
        elevation = 0f
        // Stroke and background colors come from getThemeColor on AppThemeAttrs.BaseAppTheme at
        // fixed indexes, so they follow the theme of the context the card was created with.
        strokeColor = this.context.getThemeColor(AppThemeAttrs.BaseAppTheme, 21)
        strokeWidth = dpToPxInt(1)
        radius = dpToPx(5.0f)
        setCardBackgroundColor(this.context.getThemeColor(AppThemeAttrs.BaseAppTheme, 33))
    }

    /**
     * Each view property is a computed getter with no backing field, so it calls findViewById on
     * every read and sees the current view tree. It yields null when the id is absent or the view
     * is not a BetterTextView, because as? returns null on a type mismatch; any ClassCastException
     * thrown during the lookup also becomes null. Every caller uses ?., so a null here quietly
     * skips the write.
     */
    private val nutrientsCaloriesLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewCaloriesLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsCaloriesValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewCaloriesValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsCholesterolLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewCholesterolLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsCholesterolValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewCholesterolValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsDietaryFiberLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewDietaryFiberLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsDietaryFiberValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewDietaryFiberValue) as? BetterTextView } catch (e: ClassCastException) { null }

    /**
     * This one is typed as plain View, so any view with this id is accepted; it is the divider
     * that setOther toggles along with the other row.
     */
    private val nutrientsOtherBorderView: View? get() = try { findViewById<View?>(R.id.nutrientsCardViewLine10) as? View } catch (e: ClassCastException) { null }

    private val nutrientsOtherLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewOtherLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsOtherValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewOtherValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsPotassiumLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewPotassiumLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsPotassiumValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewPotassiumValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsProteinLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewProteinLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsProteinValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewProteinValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsSaturatedFatLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewSaturatedFatLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsSaturatedFatValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewSaturatedFatValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsSodiumLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewSodiumLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsSodiumValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewSodiumValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsSugarsLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewSugarsLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsSugarsValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewSugarsValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsTotalCarbohydrateLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewTotalCarbohydrateLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsTotalCarbohydrateValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewTotalCarbohydrateValue) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsTotalFatLabelTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewTotalFatLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nutrientsTotalFatValueTextView: BetterTextView? get() = try { findViewById<View?>(R.id.nutrientsCardViewTotalFatValue) as? BetterTextView } catch (e: ClassCastException) { null }

    /**
     * Writes localized text into each of the eleven label views and leaves the value views
     * untouched. A label whose view cannot be found is skipped without error. Nothing else in this
     * class sets labels, so call this after construction and again whenever they must change.
     */
    fun setLabelTexts(i18n: Localizer) {
        nutrientsCaloriesLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsCaloriesLabel)
        nutrientsTotalFatLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsTotalFatLabel)
        nutrientsSaturatedFatLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsSaturatedFatLabel)
        nutrientsCholesterolLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsCholesterolLabel)
        nutrientsSodiumLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsSodiumLabel)
        nutrientsTotalCarbohydrateLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsTotalCarbohydrateLabel)
        nutrientsDietaryFiberLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsDietaryFiberLabel)
        nutrientsSugarsLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsSugarsLabel)
        nutrientsProteinLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsProteinLabel)
        nutrientsPotassiumLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsPotassiumLabel)
        nutrientsOtherLabelTextView?.text = i18n.localize(R.string.nutritionNutrientsOtherLabel)
    }

    /**
     * Value setters take already formatted text and add no units or number formatting. For
     * example, setCalories("250") followed by getCalories() gives back "250" as long as the value
     * view exists.
     */
    fun setCalories(calories: String) {
        nutrientsCaloriesValueTextView?.text = calories
    }

    /**
     * Falls back to an empty string when the value view is missing or its text is null, so this
     * getter and the other nine non-other getters never return null.
     */
    fun getCalories(): String {
        return nutrientsCaloriesValueTextView?.text?.toString() ?: ""
    }

    fun setCholesterol(cholesterol: String) {
        nutrientsCholesterolValueTextView?.text = cholesterol
    }

    fun getCholesterol(): String {
        return nutrientsCholesterolValueTextView?.text?.toString() ?: ""
    }

    fun setDietaryFiber(dietaryFiber: String) {
        nutrientsDietaryFiberValueTextView?.text = dietaryFiber
    }

    fun getDietaryFiber(): String {
        return nutrientsDietaryFiberValueTextView?.text?.toString() ?: ""
    }

    // The "other" row (border, label and value) is shown only when a value is given.
    fun setOther(other: String?) {
        // Border and label visibility depend only on null; an empty string still counts as given
        // and shows them, while the value view's handling is left to setTextOrHide.
        nutrientsOtherBorderView?.setVisible(other != null)
        nutrientsOtherLabelTextView?.setVisible(other != null)
        nutrientsOtherValueTextView?.setTextOrHide(other)
    }

    /**
     * Unlike the other getters this has no empty-string fallback. It returns null when the value
     * view cannot be found, and otherwise the view's current text, which after setOther(null) is
     * whatever setTextOrHide left there.
     */
    fun getOther(): String? {
        return nutrientsOtherValueTextView?.text?.toString()
    }

    fun setPotassium(potassium: String) {
        nutrientsPotassiumValueTextView?.text = potassium
    }

    fun getPotassium(): String {
        return nutrientsPotassiumValueTextView?.text?.toString() ?: ""
    }

    fun setProtein(protein: String) {
        nutrientsProteinValueTextView?.text = protein
    }

    fun getProtein(): String {
        return nutrientsProteinValueTextView?.text?.toString() ?: ""
    }

    fun setSaturatedFat(saturatedFat: String) {
        nutrientsSaturatedFatValueTextView?.text = saturatedFat
    }

    fun getSaturatedFat(): String {
        return nutrientsSaturatedFatValueTextView?.text?.toString() ?: ""
    }

    fun setSodium(sodium: String) {
        nutrientsSodiumValueTextView?.text = sodium
    }

    fun getSodium(): String {
        return nutrientsSodiumValueTextView?.text?.toString() ?: ""
    }

    fun setSugars(sugars: String) {
        nutrientsSugarsValueTextView?.text = sugars
    }

    fun getSugars(): String {
        return nutrientsSugarsValueTextView?.text?.toString() ?: ""
    }

    /**
     * The method names use TotalCarbohydrates, while the view ids and label string use
     * TotalCarbohydrate; both refer to the same row.
     */
    fun setTotalCarbohydrates(totalCarbohydrates: String) {
        nutrientsTotalCarbohydrateValueTextView?.text = totalCarbohydrates
    }

    fun getTotalCarbohydrates(): String {
        return nutrientsTotalCarbohydrateValueTextView?.text?.toString() ?: ""
    }

    fun setTotalFat(totalFat: String) {
        nutrientsTotalFatValueTextView?.text = totalFat
    }

    fun getTotalFat(): String {
        return nutrientsTotalFatValueTextView?.text?.toString() ?: ""
    }
}
