/*
 * Drives a nutrition log screen: a date header, a week date picker, a calorie block, a list of
 * occasion views, three action buttons and two save dialogs. The injected presenter fills the
 * screen by calling this class's view-interface overrides, and user input goes back to it through
 * activePresenter. The presenter is injected in onCreate, attached in onResume and detached in
 * onPause. Every view is looked up again on each access, so a call made while the layout is absent
 * does nothing.
 */
package app.devices.view

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import app.common.data.SelectDialog
import app.common.data.SelectOption
import app.macros.NutritionSummaryFragment
import app.nutrition.details.NutritionDetailsFragment
import app.nutrition.search.NutritionSearchFragment
import app.occasion.OccasionView
import app.savemeal.dialog.SaveMealDialog
import app.tour.WeekPager
import app.ui.mealplan.MealPlanDetailsFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import events.AnalyticsEvent
import mealplan.save.MealPlanOccasionItem
import mealplan.save.SaveMealPlanDialog
import navigation.Navigator
import org.threeten.bp.LocalDate

class NutritionLogFragment : ImagePickerFragment(), DevicePairingView {

    /**
     * Set by activity.di.injectNutritionLogFragment(this) in onCreate. Read it only through activePresenter, which
     * checks isInitialized first.
     */
    lateinit var injectedPresenter: NutritionLogPresenter

    /**
     * Created in onCreate. It stays null if no host activity existed then, which makes
     * setScanning, showErrorMessage, setOnLogEntryDialogCloseClicked and showReferenceItems do
     * nothing.
     */
    private var logEntryDialog: SaveMealPlanDialog? = null
    /**
     * Created alongside logEntryDialog. It backs setLoading, showProductList,
     * setOnMealPlanDialogCloseClicked and showSaveLoading, and is likewise null when onCreate had
     * no host activity.
     */
    private var mealPlanDialog: SaveMealDialog? = null

    /**
     * Each getter calls findViewById on every read, so it returns null whenever the fragment has
     * no view, such as before onCreateView or after the view is destroyed.
     */
    private val attribution
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentAttribution)
    private val caloriesGoal
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentCaloriesGoal)
    private val caloriesGoalLabel
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentCaloriesGoalLabel)
    private val caloriesGoalWrapper
        get() = findOptionalView<LinearLayout>(R.id.nutritionLogFragmentCaloriesGoalWrapper)
    private val caloriesLabel
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentCaloriesLabel)
    private val caloriesNoGoalValue
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentCaloriesNoGoalValue)
    private val caloriesRemaining
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentCaloriesRemaining)
    private val caloriesRemainingLabel
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentCaloriesRemainingLabel)
    private val caloriesRemainingWrapper
        get() = findOptionalView<LinearLayout>(R.id.nutritionLogFragmentCaloriesRemainingWrapper)
    private val caloriesValue
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentCaloriesValue)
    private val caloriesValueLabel
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentCaloriesValueLabel)
    private val caloriesValueWrapper
        get() = findOptionalView<LinearLayout>(R.id.nutritionLogFragmentCaloriesValueWrapper)
    private val caloriesWrapper
        get() = findOptionalView<LinearLayout>(R.id.nutritionLogFragmentCaloriesWrapper)
    private val date
        get() = findOptionalView<BetterTextView>(R.id.nutritionLogFragmentDate)
    private val fillFromMealPlanButton
        get() = findOptionalView<ButtonView>(R.id.nutritionLogFragmentFillFromMealPlan)
    private val line2
        get() = findOptionalView<View>(R.id.nutritionLogFragmentLine2)
    private val occasionsWrapper
        get() = findOptionalView<LinearLayout>(R.id.nutritionLogFragmentOccasionsWrapper)
    private val saveMealPlanButton
        get() = findOptionalView<ButtonView>(R.id.nutritionLogFragmentSaveMealPlan)
    private val summaryButton
        get() = findOptionalView<ButtonView>(R.id.nutritionLogFragmentSummary)
    private val weekWrapper
        get() = findOptionalView<FrameLayout>(R.id.nutritionLogFragmentWeekWrapper)
    override val headerView
        get() = findOptionalView<HeaderView>(R.id.nutritionLogFragmentHeader)
    /**
     * Null until injection has run, so every ?. call through it is dropped rather than touching an
     * uninitialised lateinit.
     */
    private val activePresenter: ReadingsView?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    // Looks up a view of the fragment's layout; null when it is missing or of another type.
    private inline fun <reified T : View> findOptionalView(id: Int): T? =
        try {
            // The safe cast yields null when the id exists but belongs to a view of another type.
            view?.findViewById<View>(id) as? T
        } catch (e: ClassCastException) {
            null
        }

    override fun setLoading() {
        mealPlanDialog?.close()
    }

    override fun setScanning(enabled: Boolean) {
        logEntryDialog?.setSaveLoading(enabled)
    }

    /**
     * The presenter is attached only after super.onResume and detached in onPause, so it only
     * pushes updates while the fragment is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        activePresenter?.attach(this)
    }

    override fun showErrorMessage() {
        logEntryDialog?.close()
    }

    override fun openDeviceDetail(mealPlanId: String, entryDate: String) {
        val fragment = MealPlanDetailsFragment.newInstance(mealPlanId, entryDate)
        hostActivity?.replaceFragment(fragment)
    }

    /**
     * Sets the static labels and wires the three buttons. A click made before injection is
     * ignored, because each handler goes through activePresenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.nutritionTab))
        }
        caloriesLabel?.text = localize(R.string.nutritionLogCaloriesLabel)
        caloriesGoalLabel?.text = localize(R.string.nutritionLogCaloriesGoalLabel)
        caloriesValueLabel?.text = localize(R.string.nutritionLogCaloriesValueLabel)
        caloriesRemainingLabel?.text = localize(R.string.nutritionLogCaloriesRemainingLabel)
        fillFromMealPlanButton?.configure(localize(R.string.nutritionFillFromMealPlanButton)) {
            activePresenter?.onFillFromMealPlanClick()
        }
        saveMealPlanButton?.configure(localize(R.string.nutritionSaveMealPlanButton)) {
            activePresenter?.onSaveMealPlanClick()
        }
        summaryButton?.configure(localize(R.string.nutritionSummaryButton)) {
            activePresenter?.onSummaryClick()
        }
    }

    /**
     * Hides the save button. showSaveMealPlanButton is the call that shows it again.
     */
    override fun onDeviceReset() {
        saveMealPlanButton?.hideView()
    }

    /**
     * Switches the calorie block into goal mode, the reverse of showDeviceDialog. It hides the
     * single no-goal value and fills goal, value and remaining. The colour of remaining comes from
     * the resource id passed as small, and ContextCompat.getColor throws if that id is not a
     * colour resource.
     */
    override fun showReadingStep(goal: String, value: String, remaining: String, small: Int) {
        caloriesNoGoalValue?.hideView()
        caloriesGoal?.text = goal
        caloriesValue?.text = value
        caloriesRemaining?.run {
            text = remaining
            hostActivity?.let { context ->
                setTextColor(ContextCompat.getColor(context, small))
            }
        }

        // All three wrappers are shown together so that goal mode never shows only some of them.
        listOf(caloriesGoalWrapper, caloriesValueWrapper, caloriesRemainingWrapper).forEach { view ->
            view?.let { it.showView() }
        }

        // The calorie block and line2 are hidden by onDeviceFound, so they must be shown again
        // here.
        caloriesWrapper?.showView()
        line2?.showView()
    }

    override fun openLogItemDetails(itemId: String, logId: String) {
        hostActivity?.replaceFragment(NutritionDetailsFragment.newInstance(itemId, logId = logId))
    }

    override fun setOnLogEntryDialogCloseClicked(onCloseClicked: () -> Unit) {
        logEntryDialog?.showSaved(onCloseClicked)
    }

    /**
     * Without a host activity no dialog appears and onSelected is never called.
     */
    override fun showOptionsDialog(title: String, options: List<SelectOption<String>>, onSelected: (String) -> Unit) {
        val activity = hostActivity ?: return
        // A null option, when the dialog closes without a choice, is ignored, so onSelected only
        // ever receives a real option value.
        SelectDialog<String>(activity, activity.di.getLocalizer()).showWithoutSelection(title, options) { option ->
            if (option != null) {
                onSelected(option.value)
            }
        }
    }

    override fun showProductList(items: List<AnalyticsEvent>, onSave: (String, Set<String>) -> Unit) {
        mealPlanDialog?.setMealItems(items, onSave)
    }

    override fun setOnMealPlanDialogCloseClicked(onCloseClicked: () -> Unit) {
        mealPlanDialog?.showSavedState(onCloseClicked)
    }

    override fun openMealPlanDialog(occasion: String, entryDate: String, title: String) {
        val fragment = NutritionSearchFragment.newInstanceForOccasion(occasion, entryDate, title)
        hostActivity?.replaceFragment(fragment)
    }

    /**
     * Switches the calorie block into no-goal mode. The single value is set through setTextOrHide
     * and the three goal wrappers are hidden.
     */
    override fun showDeviceDialog(value: String) {
        caloriesNoGoalValue?.setTextOrHide(value)
        listOf(caloriesGoalWrapper, caloriesValueWrapper, caloriesRemainingWrapper).forEach { view ->
            view?.let { it.hideView() }
        }

        // This shows the same block and line2 as showReadingStep, so whichever mode was set last
        // decides what is visible.
        caloriesWrapper?.showView()
        line2?.showView()
    }

    override fun showFillFromMealPlanButton() {
        fillFromMealPlanButton?.showView()
    }

    override fun showSaveMealPlanButton() {
        saveMealPlanButton?.showView()
    }

    /**
     * Rebuilds the occasion list from scratch, one OccasionView per index. For example, count 3
     * gives views bound to indexes 0, 1 and 2, and count 0 or less leaves the list empty.
     */
    override fun showOccasions(count: Int) {
        // If the activity, presenter or wrapper is missing, the method returns before
        // removeAllViews, so the old views stay on screen.
        val activity = hostActivity ?: return
        val presenter = activePresenter ?: return
        val wrapper = occasionsWrapper ?: return
        // Clearing first keeps repeated calls from adding duplicate rows.
        wrapper.removeAllViews()
        for (index in 0 until count) {
            val occasionView = OccasionView(activity, presenter)
            // The presenter fills each view from its index before the listeners are attached. Each
            // listener forwards the occasion name, and a position where there is one, back to the
            // presenter.
            presenter.bindOccasion(occasionView, index)
            occasionView.setOnAddClickListener { name -> presenter.onOccasionAddClick(name) }
            occasionView.setOnItemClickListener { name, position -> presenter.onOccasionItemClick(name, position) }
            occasionView.setOnItemDeleteListener { name, position -> presenter.onOccasionItemDelete(name, position) }
            occasionView.setOnSaveClickListener { name -> presenter.onOccasionSaveClick(name) }
            wrapper.addView(occasionView)
        }
    }

    /**
     * Links are added after the text is set, because LinkifyCompat scans the text the view holds
     * at that moment. Only web URLs become links.
     */
    override fun showAttribution(value: String) {
        attribution?.run {
            text = value
            LinkifyCompat.addLinks(this, Linkify.WEB_URLS)
            hostActivity?.let { activity ->
                setLinkTextColor(ContextCompat.getColor(activity, R.color.dusk_blue))
            }
        }
    }

    override fun showReferenceItems(items: List<MealPlanOccasionItem>, onSave: (String, Map<String, Set<String>>) -> Unit) {
        logEntryDialog?.populate(items, onSave)
    }

    /**
     * Injection runs before the dialogs are built. If there is no host activity, neither happens,
     * and every presenter and dialog call later becomes a no-op.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = hostActivity ?: return
        activity.di.injectNutritionLogFragment(this)
        logEntryDialog = SaveMealPlanDialog(activity)
        mealPlanDialog = SaveMealDialog(activity)
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.nutrition_log_fragment, container, false)
    }

    override fun showReadingGroup(value: String) {
        date?.text = value
    }

    /**
     * Hides the fill button. showFillFromMealPlanButton is the call that shows it again.
     */
    override fun onDeviceReady() {
        fillFromMealPlanButton?.hideView()
    }

    /**
     * Replaces any earlier pager in weekWrapper with a new one that fills the width and wraps its
     * height. Each date picked in the pager goes to the presenter's onDateSelected.
     */
    override fun showTimePicker(today: LocalDate) {
        val activity = hostActivity ?: return
        val view = WeekPager(activity, today) { selected ->
            activePresenter?.onDateSelected(selected)
        }
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        weekWrapper?.run {
            removeAllViews()
            addView(view)
        }
    }

    override fun openQuestionnaire(date: String) {
        val fragment = NutritionSummaryFragment.newInstance(date)
        hostActivity?.replaceFragment(fragment)
    }

    /**
     * The base class handles the request first. This fragment then clears the activity's active
     * request only when it targets Nutrition and leaves any other request pending.
     */
    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)
        when (request.target) {
            Navigator.NavigationTarget.Nutrition -> hostActivity?.clearActiveNavigatorRequest()
            else -> Unit
        }
    }

    override fun showSaveLoading(loading: Boolean) {
        mealPlanDialog?.setSaveLoading(loading)
    }

    /**
     * Hides the calorie block and line2. Only showReadingStep or showDeviceDialog bring them back.
     */
    override fun onDeviceFound() {
        caloriesWrapper?.hideView()
        line2?.hideView()
    }

    /**
     * Matches the attach in onResume, so the presenter holds no reference to this view while it is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        activePresenter?.detach()
    }
}
