/*
 * A fragment that shows one day's nutrition summary: a calorie card with goal, eaten and remaining
 * rows, four macro rows, a macro pie chart, a nutrient detail card and a linked attribution line.
 * The presenter is injected through the host activity in onCreate, attached in onResume with the
 * date taken from the arguments, and detached in onPause, while the presenter drives the screen
 * through the MacroView callbacks. Each view reference is a getter that looks the view up again on
 * every access, so calls made before inflation or after the view is gone do nothing. The calls run
 * in this order: onCreate, onCreateView, onViewCreated and then onResume.
 */
package app.macros

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import com.centivo.participant.R
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.nutrition.summary.NutrientsCardView
import com.melmenex.myhealth.ui.nutrition.summary.NutritionMacroView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.KeyValueView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.getThemeFloat
import com.melmenex.myhealth.util.hideWithFade
import com.melmenex.myhealth.util.showWithFade
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.card.MaterialCardView
import javax.inject.Inject
import kotlin.math.roundToInt
import nutrition.goal.NutritionGoalDialog
import app.main.AppThemeAttrs
import app.tour.CustomDialog

class NutritionSummaryFragment : ImagePickerFragment(), MacroView {

  // Null until the presenter has been injected.
  private val activePresenter: MacroPresenter? get() =
    if (::injectedPresenter.isInitialized) injectedPresenter else null

  /**
   * Filled by the host activity's di component in onCreate. Reading it directly before that
   * throws, which is why the rest of the class goes through activePresenter.
   */
  @Inject lateinit var injectedPresenter: NutritionSummaryPresenter

  /**
   * Created in onCreate only when a host activity is present. Otherwise it stays null and showUnit
   * does nothing.
   */
  private var goalActions: NutritionGoalDialog? = null

  /**
   * Each getter runs findViewById against the current root view on every read, so it gives null
   * before onCreateView or once the view is destroyed. The as? cast also gives null when the view
   * found has another type, so a layout change fails quietly instead of crashing.
   */
  override val headerView: HeaderView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentHeader) as? HeaderView } catch (e: ClassCastException) { null }
  private val nutrients: NutrientsCardView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentNutrients) as? NutrientsCardView } catch (e: ClassCastException) { null }
  private val otherDivider: View? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentOtherDivider) } catch (e: ClassCastException) { null }
  private val macroOther: NutritionMacroView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacroOther) as? NutritionMacroView } catch (e: ClassCastException) { null }
  private val macroChart: PieChart? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacroNutrientsChart) as? PieChart } catch (e: ClassCastException) { null }
  private val macroLabelsWrapper: ConstraintLayout? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacroLabelsWrapper) as? ConstraintLayout } catch (e: ClassCastException) { null }
  private val macrosGoalLabel: BetterTextView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacrosGoalLabel) as? BetterTextView } catch (e: ClassCastException) { null }
  private val macrosRemainingLabel: BetterTextView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacrosRemainingLabel) as? BetterTextView } catch (e: ClassCastException) { null }
  private val macrosValueLabel: BetterTextView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacrosValueLabel) as? BetterTextView } catch (e: ClassCastException) { null }
  private val caloriesLabel: BetterTextView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentCaloriesLabel) as? BetterTextView } catch (e: ClassCastException) { null }
  private val caloriesCard: MaterialCardView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentCaloriesCard) as? MaterialCardView } catch (e: ClassCastException) { null }
  private val macroCarbohydrates: NutritionMacroView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacroCarbohydrates) as? NutritionMacroView } catch (e: ClassCastException) { null }
  private val macroFat: NutritionMacroView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacroFat) as? NutritionMacroView } catch (e: ClassCastException) { null }
  private val macroProtein: NutritionMacroView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentMacroProtein) as? NutritionMacroView } catch (e: ClassCastException) { null }
  private val attribution: BetterTextView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentAttribution) as? BetterTextView } catch (e: ClassCastException) { null }
  private val caloriesGoal: KeyValueView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentCaloriesGoal) as? KeyValueView } catch (e: ClassCastException) { null }
  private val calories: KeyValueView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentCalories) as? KeyValueView } catch (e: ClassCastException) { null }
  private val caloriesRemaining: KeyValueView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentCaloriesRemaining) as? KeyValueView } catch (e: ClassCastException) { null }
  private val editGoal: ButtonView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentEditGoal) as? ButtonView } catch (e: ClassCastException) { null }
  private val viewMoreButton: ButtonView? get() = try { view?.findViewById<View>(R.id.nutritionSummaryFragmentViewMore) as? ButtonView } catch (e: ClassCastException) { null }

  /**
   * Empty until onCreate reads it from the arguments; it is passed to the presenter on attach.
   */
  private var date: String = ""

  companion object {

    /**
     * The date is the only argument. It travels in the Bundle so that it survives the fragment
     * being recreated, and onCreate reads it back.
     */
    fun newInstance(date: String) = NutritionSummaryFragment().apply {
      // This key must match the one read back in onCreate.
      arguments = Bundle().apply { putString("com.melmenex.myhealth.ui.nutrition.summary.date", date) }
    }
  }

  /**
   * Sets only the fixed texts and colours. Data values arrive later, through the presenter
   * callbacks that start after onResume attaches it.
   */
  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    // The header binding and the nutrient labels both need the host activity and its localizer, so
    // when no host is present both are skipped.
    hostActivity?.also {
      headerView?.bind(it, "")
      nutrients?.setLabelTexts(it.di.getLocalizer())
    }
    macrosGoalLabel?.text = localize(R.string.nutritionSummaryMacrosGoalLabel)
    macrosRemainingLabel?.text = localize(R.string.nutritionSummaryMacrosRemainingLabel)
    macrosValueLabel?.text = localize(R.string.nutritionSummaryMacrosValueLabel)
    macroCarbohydrates?.apply {
      // Each row takes its colour from a theme attribute index: 24 for carbohydrates, 25 for fat,
      // 27 for protein and 26 for other. showMacroSummary uses the same indexes for the matching
      // pie slices, so any change has to be made in both places.
      color = (context.getThemeColor(AppThemeAttrs.AppTheme, 24))
      name = localize(R.string.nutritionSummaryCarbohydratesLabel)
    }
    macroFat?.apply {
      color = (context.getThemeColor(AppThemeAttrs.AppTheme, 25))
      name = localize(R.string.nutritionSummaryFatLabel)
    }
    macroProtein?.apply {
      color = (context.getThemeColor(AppThemeAttrs.AppTheme, 27))
      name = localize(R.string.nutritionSummaryProteinLabel)
    }
    macroOther?.apply {
      color = (context.getThemeColor(AppThemeAttrs.AppTheme, 26))
      name = localize(R.string.nutritionSummaryOtherLabel)
      notes = localize(R.string.nutritionSummaryOtherNote)
    }
    // Taps on either button only reach the presenter once it has been injected; before that they
    // do nothing.
    editGoal?.configure(localize(R.string.nutritionSummaryEditGoalButton)) {
      activePresenter?.onStop()
    }
    viewMoreButton?.configure(localize(R.string.nutritionSummaryViewMoreButton)) {
      activePresenter?.onStart()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection has to happen before onResume reads activePresenter. Without a host activity there
    // is no presenter and no goal dialog for the whole life of the fragment.
    hostActivity?.also {
      it.di.injectNutritionSummaryFragment(this)
      goalActions = NutritionGoalDialog(it)
    }
    // A missing argument gives an empty date, and that empty date is still passed to attach.
    date = arguments?.getString("com.melmenex.myhealth.ui.nutrition.summary.date").orEmpty()
  }

  override fun showConfirmation(title: String, message: String, onConfirm: () -> Unit) {
    // The variable is declared first so that the onConfirm lambda can close the very dialog it
    // belongs to. The lambda only runs after showConfirmDialog has returned and dialog has been
    // assigned.
    var dialog: CustomDialog? = null
    dialog = showConfirmDialog(
        title = title,
        message = message,
        rejectEnabled = false,
        onConfirm = {
          dialog?.close()
          onConfirm()
        })
  }

  /**
   * Fades out the macro label block. showProgress fades it back in.
   */
  override fun showEmptyState() {
    macroLabelsWrapper?.also { it.hideWithFade() }
  }

  /**
   * Fades out the other row together with its divider. setOther fades the divider back in.
   */
  override fun showError() {
    otherDivider?.also { it.hideWithFade() }
    macroOther?.also { it.hideWithFade() }
  }

  /**
   * Replaces the calories label text and fades the card out. showSummary resets that label and
   * fades the card back in.
   */
  override fun setCalories(value: String) {
    caloriesLabel?.text = value
    caloriesCard?.also { it.hideWithFade() }
  }

  override fun clearMacros() {
    editGoal?.also { it.showWithFade() }
  }

  /**
   * Entries and colours are added in the same order (fat, carbohydrates, protein, then other), so
   * colour i paints entry i. With otherPercent 0 the chart has three slices and three colours;
   * with otherPercent 5 a fourth slice and colour are added. The pie draws each slice in
   * proportion to its percent divided by the total of all the percents passed in.
   */
  override fun showMacroSummary(
      fatValue: String,
      fatPercent: Int,
      carbohydratesValue: String,
      carbohydratesPercent: Int,
      proteinValue: String,
      proteinPercent: Int,
      otherValue: String,
      otherPercent: Int
  ) {
    macroChart?.apply {
      val entries = arrayListOf<PieEntry>()
      val colors = arrayListOf<Int>()

      entries += PieEntry(fatPercent.toFloat(), fatValue)
      entries += PieEntry(carbohydratesPercent.toFloat(), carbohydratesValue)
      entries += PieEntry(proteinPercent.toFloat(), proteinValue)

      colors += context.getThemeColor(AppThemeAttrs.AppTheme, 25)
      colors += context.getThemeColor(AppThemeAttrs.AppTheme, 24)
      colors += context.getThemeColor(AppThemeAttrs.AppTheme, 27)

      if (otherPercent > 0) {
        entries += PieEntry(otherPercent.toFloat(), otherValue)
        colors += context.getThemeColor(AppThemeAttrs.AppTheme, 26)
      }

      // One theme size is used for both the slice value text and the entry label text, so the two
      // always match.
      val textSize = context.getThemeFloat(AppThemeAttrs.AppTheme, 102)
      data = PieData(PieDataSet(entries, "").apply {
        setColors(colors)
        sliceSpace = 1f
      }).apply {
        // Slice values are shown as whole percentages.
        setValueFormatter { value, _, _, _ -> "${value.roundToInt()}%" }
        setValueTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        setValueTextSize(textSize)
      }
      // Rotation, legend, description, tap highlighting and the centre hole are all turned off,
      // which leaves a fixed, solid pie. invalidate makes the chart redraw with the new data.
      isRotationEnabled = false
      legend.isEnabled = false
      description.isEnabled = false
      isHighlightPerTapEnabled = false
      isDrawHoleEnabled = false
      setEntryLabelColor(ContextCompat.getColor(context, R.color.colorWhite))
      setEntryLabelTextSize(textSize)
      invalidate()
    }
  }

  override fun showNutrientDetails(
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
  ) {
    // Every value is forwarded unchanged, including a null other, which setOther on the card
    // receives as is.
    nutrients?.also {
      it.setCalories(calories)
      it.setCholesterol(cholesterol)
      it.setDietaryFiber(dietaryFiber)
      it.setPotassium(potassium)
      it.setProtein(protein)
      it.setSaturatedFat(saturatedFat)
      it.setSodium(sodium)
      it.setSugars(sugars)
      it.setTotalCarbohydrates(totalCarbohydrates)
      it.setTotalFat(totalFat)
      it.setOther(other)
    }
  }

  override fun showProgress() {
    macroLabelsWrapper?.also { it.showWithFade() }
  }

  override fun showHeader(label: String) {
    viewMoreButton?.text = label
  }

  override fun showSubtitle(attribution: String) {
    // this.attribution names the view property, because the parameter of the same name holds the
    // text.
    this.attribution?.run {
      text = attribution
      // Linkify turns web URLs in the text into clickable spans. The link colour is set only while
      // a host activity is present.
      LinkifyCompat.addLinks(this, Linkify.WEB_URLS)
      hostActivity?.also {
        setLinkTextColor(ContextCompat.getColor(it, R.color.dusk_blue))
      }
    }
  }

  override fun showSummary(
      goal: String,
      value: String,
      remaining: String,
      isOver: Boolean
  ) {
    // This resets the label that setCalories may have overwritten.
    caloriesLabel?.text = localize(R.string.nutritionSummaryCaloriesLabel)
    caloriesGoal?.also {
      it.key = localize(R.string.nutritionSummaryCaloriesGoalLabel)
      it.value = goal
    }
    calories?.also {
      it.key = localize(R.string.nutritionSummaryCaloriesValueLabel)
      it.value = value
    }
    caloriesRemaining?.also {
      // The flag chooses both the row's label and its negative styling. For example, isOver true
      // shows the over label and calls setNegative(true), while false shows the remaining label
      // and clears the negative styling.
      it.key = when (isOver) {
        true -> localize(R.string.nutritionSummaryCaloriesOverLabel)
        else -> localize(R.string.nutritionSummaryCaloriesRemainingLabel)
      }
      it.value = remaining
      it.setNegative(isOver)
    }
    caloriesCard?.also { it.showWithFade() }
  }

  override fun showUnit(goalId: String) {
    // When the goal dialog finishes, the presenter reloads the goal, only if it was injected.
    goalActions?.showForGoal(goalId = goalId, onGoalChangedListener = { activePresenter?.goalChanged() })
  }

  override fun setTitle(title: String) {
    // The header was bound with an empty string in onViewCreated, so until this runs it shows
    // nothing.
    headerView?.text = title
  }

  override fun setCarbohydrates(
      value: MacroValue,
      value2: MacroValue,
      goal: MacroValue?,
      goal2: MacroValue?,
      remaining: MacroValue?,
      remaining2: MacroValue?
  ) {
    // The protein, fat, carbohydrate and other setters all share the private bind extension below,
    // which keeps the field mapping in one place.
    macroCarbohydrates?.bind(value, value2, goal, goal2, remaining, remaining2)
  }

  override fun setFat(
      value: MacroValue,
      value2: MacroValue,
      goal: MacroValue?,
      goal2: MacroValue?,
      remaining: MacroValue?,
      remaining2: MacroValue?
  ) {
    macroFat?.bind(value, value2, goal, goal2, remaining, remaining2)
  }

  override fun setProtein(
      value: MacroValue,
      value2: MacroValue,
      goal: MacroValue?,
      goal2: MacroValue?,
      remaining: MacroValue?,
      remaining2: MacroValue?
  ) {
    macroProtein?.bind(value, value2, goal, goal2, remaining, remaining2)
  }

  override fun setOther(
      value: MacroValue,
      value2: MacroValue,
      goal: MacroValue?,
      goal2: MacroValue?,
      remaining: MacroValue?,
      remaining2: MacroValue?
  ) {
    // This undoes the divider hiding done in showError. The other row itself is not faded back in
    // here.
    otherDivider?.also { it.showWithFade() }
    macroOther?.bind(value, value2, goal, goal2, remaining, remaining2)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ) = inflater.inflate(R.layout.nutrition_summary_fragment, container, false)

  override fun hideProgress() {
    nutrients?.also { it.showWithFade() }
  }

  override fun hideLoading12() {
    editGoal?.also { it.hideWithFade() }
  }

  override fun showSuccess() {
    nutrients?.also { it.hideWithFade() }
  }

  /**
   * Each first value supplies both a label and a number, while each second value supplies only a
   * number. When goal or remaining is null, its label and both of its numbers are set to null,
   * which clears whatever an earlier bind left behind.
   */
  private fun NutritionMacroView.bind(
      value: MacroValue,
      value2: MacroValue,
      goal: MacroValue?,
      goal2: MacroValue?,
      remaining: MacroValue?,
      remaining2: MacroValue?
  ) {
    this.valueLabel = value.label
    this.value = value.value
    this.value2 = value2.value
    this.goalLabel = goal?.label
    this.goal = goal?.value
    this.goal2 = goal2?.value
    this.remainingLabel = remaining?.label
    this.remaining = remaining?.value
    this.remaining2 = remaining2?.value
  }

  override fun onResume() {
    super.onResume()
    // Attach is called on every resume and detach on every pause, so the presenter can only reach
    // this view while the fragment is resumed.
    activePresenter?.attach(view = this, date = date)
  }

  override fun onPause() {
    super.onPause()
    activePresenter?.detach()
  }
}
