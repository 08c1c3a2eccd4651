/*
 * Runs the screen for creating an action: it inflates one layout, passes user input to
 * ActionCreatePresenter, and carries out the presenter's ActionsView callbacks by showing or
 * hiding sections, setting texts and rebuilding rows of buttons. Setup happens in a fixed order:
 * onCreate injects the presenter through the host activity's di, onViewCreated sets labels and
 * listeners, and only then is the presenter bound with attach(this). Every child view is looked up
 * afresh through findView, so a callback that arrives with no view, or with a view of another
 * type, does nothing. Every presenter call goes through getPresenterIfAttached, so input that
 * arrives before injection is dropped.
 */
package actioncreate.fragment

import org.threeten.bp.LocalDate
import app.actions.detail.Category
import ui.actions.edit.ActionEditFragment
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.ui.actions.create.ActionCreatePresenter
import com.melmenex.myhealth.ui.actions.create.ActionTypeCardView
import com.melmenex.myhealth.ui.actions.create.ActionTypeView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.CategoryView
import com.melmenex.myhealth.ui.widgets.select.SelectInputView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.animateAlpha
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.card.MaterialCardView
import app.common.data.SelectOption
import javax.inject.Inject
import oscontrols.OsControlsFactory
import app.tour.CardButtonView

/**
 * Holds no fields besides the injected presenter; all visible state lives in the inflated layout
 * and is read back through the getters below on every use.
 */
class ActionCreateFragment : ImagePickerFragment(), ActionsView {

    /**
     * Filled in onCreate by hostActivity's di; if the host activity or its di is missing, it stays
     * uninitialized and every presenter call in this class is skipped.
     */
    @Inject
    lateinit var injectedPresenter: ActionCreatePresenter

    /**
     * Looks up a child of the fragment's view; null when there is no view or it has another type.
     */
    private inline fun <reified T : View> findView(id: Int): T? = try {
        // The safe cast checks only the raw class, because type arguments are erased at runtime;
        // for SelectInputView<String>, any SelectInputView passes.
        view?.findViewById<View>(id) as? T
    } catch (e: ClassCastException) {
        null
    }

    /**
     * None of these getters caches its result, so each one returns null before onCreateView has
     * run and after the view is destroyed, and callers must use ?. on the result.
     */
    private fun getCancelButton() = findView<ImageButton>(R.id.actionCreateFragmentCancel)

    private fun getBackButton() = findView<ImageButton>(R.id.actionCreateFragmentBack)

    private fun getNextButton() = findView<ButtonView>(R.id.actionCreateFragmentNext)

    private fun getNameInput() = findView<TextInputView>(R.id.actionCreateFragmentName)

    private fun getMetricSelector() =
        findView<SelectInputView<String>>(R.id.actionCreateFragmentMetric)

    private fun getNameForm() = findView<LinearLayout>(R.id.actionCreateFragmentNameForm)

    private fun getAddAnotherButton() = findView<ButtonView>(R.id.actionCreateFragmentAddAnother)

    private fun getImDoneButton() = findView<ButtonView>(R.id.actionCreateFragmentImDone)

    private fun getSetRemindersCard() =
        findView<MaterialCardView>(R.id.actionCreateFragmentSetReminders)

    private fun getSetRemindersIcon() = findView<ImageView>(R.id.actionCreateFragmentSetRemindersIcon)

    private fun getSetRemindersText() =
        findView<BetterTextView>(R.id.actionCreateFragmentSetRemindersText)

    private fun getDoneButton() = findView<ButtonView>(R.id.actionCreateFragmentDone)

    private fun getAddAnotherFooter() =
        findView<LinearLayout>(R.id.actionCreateFragmentAddAnotherFooter)

    private fun getSelectedCategoriesLayout() =
        findView<FlexboxLayout>(R.id.actionCreateFragmentSelectedCategories)

    /**
     * The track is the fixed background and the bar is its filled part; setProgress changes only
     * the bar's width, while showPlaceholder shows both.
     */
    private fun getProgressTrack() = findView<View>(R.id.actionCreateFragmentProgressTrack)
    private fun getProgressBar() = findView<View>(R.id.actionCreateFragmentProgress)

    private fun getDaysForm() = findView<FlexboxLayout>(R.id.actionCreateFragmentDaysForm)
    private fun getStartDateInput() = findView<TextInputView>(R.id.actionCreateFragmentStartDate)
    private fun getEndDateInput() = findView<TextInputView>(R.id.actionCreateFragmentEndDate)

    private fun getTitleView() = findView<BetterTextView>(R.id.actionCreateFragmentTitle)
    private fun getSubtitleView() = findView<BetterTextView>(R.id.actionCreateFragmentSubtitle)
    private fun getDoneIcon() = findView<ImageView>(R.id.actionCreateFragmentDoneIcon)

    private fun getDateForm() = findView<LinearLayout>(R.id.actionCreateFragmentDateForm)

    private fun getCompletedMessage() =
        findView<LinearLayout>(R.id.actionCreateFragmentCompletedMessage)

    private fun getPossibleCategoriesLayout() =
        findView<FlexboxLayout>(R.id.actionCreateFragmentPossibleCategories)

    private fun getFooter() = findView<ConstraintLayout>(R.id.actionCreateFragmentFooter)
    private fun getStartDateError() =
        findView<BetterTextView>(R.id.actionCreateStartDateMustBeEarlierError)

    private fun getHintView() = findView<BetterTextView>(R.id.actionCreateFragmentHint)
    private fun getHintLabel() = findView<BetterTextView>(R.id.actionCreateFragmentHintLabel)
    private fun getHintWrapper() = findView<LinearLayout>(R.id.actionCreateFragmentHintWrapper)

    private fun getTypeView() = findView<ActionTypeView>(R.id.actionCreateFragmentType)

    /**
     * Type form and the cards within it
     */
    private fun getTypeForm() = findView<LinearLayout>(R.id.actionCreateFragmentTypeForm)
    private fun getAbleCard() = findView<ActionTypeCardView>(R.id.actionCreateFragmentTypeAble)
    private fun getScaleCard() = findView<ActionTypeCardView>(R.id.actionCreateFragmentTypeScale)
    private fun getValueCard() = findView<ActionTypeCardView>(R.id.actionCreateFragmentTypeValue)

    private fun getActionNameView() = findView<BetterTextView>(R.id.actionCreateFragmentActionName)
    private fun getActionAddedAfterView() =
        findView<BetterTextView>(R.id.actionCreateFragmentActionAddedAfter)

    private fun getActionAddedBeforeView() =
        findView<BetterTextView>(R.id.actionCreateFragmentActionAddedBefore)

    /**
     * Maps the three type keys that the card click listeners send to the presenter; any other key
     * gives null, so showConfirmation and setToggle then do nothing.
     */
    private fun getTypeCard(actionType: String) = when (actionType) {
        "able" -> getAbleCard()
        "scale" -> getScaleCard()
        "value" -> getValueCard()
        else -> null
    }

    /**
     * Checks isInitialized so that reading the lateinit field before injection cannot throw;
     * returns null instead.
     */
    private fun getPresenterIfAttached() = if (::injectedPresenter.isInitialized) {
        injectedPresenter
    } else {
        null
    }

    inner class StartDateListener : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            // DatePicker months are zero-based (0 is January), so one is added; picking 15 March
            // sends (year, 3, 15).
            getPresenterIfAttached()?.onColorChanged(year, month + 1, dayOfMonth)
        }
    }

    inner class EndDateListener : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            // Same zero-based month correction as the start-date listener, sent to a different
            // presenter method.
            getPresenterIfAttached()?.onColorPicked(year, month + 1, dayOfMonth)
        }
    }

    override fun setTitle(title: String) {
        getTitleView()?.text = title
    }

    override fun setSubtitle(subtitle: String) {
        getSubtitleView()?.let {
            it.text = subtitle
            // GONE rather than INVISIBLE, so an empty subtitle takes no space in the layout.
            it.visibility = if (subtitle.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun refresh() {
        getNameForm()?.let {
            it.hideView()
        }
    }

    override fun clearName() {
        getNameInput()?.text = ""
    }

    override fun close() {
        // The keyboard is hidden while the fragment is still shown, then the screen goes back.
        hostActivity?.also {
            it.hideKeyboard()
            it.popBackStackIfPossible(true)
        }
    }

    override fun showEmptyState() {
        getNameForm()?.let {
            it.showView()
        }
    }

    /**
     * Only "able", "scale" and "value" are matched; there is no else branch, so other keys are
     * ignored, as in showMessage.
     */
    override fun showDialog(actionType: String, title: String) {
        when (actionType) {
            "able" -> getAbleCard()?.title = title
            "scale" -> getScaleCard()?.title = title
            "value" -> getValueCard()?.title = title
        }
    }

    override fun showMessage(actionType: String, example: String) {
        when (actionType) {
            "able" -> getAbleCard()?.example = example
            "scale" -> getScaleCard()?.example = example
            "value" -> getValueCard()?.example = example
        }
    }

    override fun showConfirmation(actionType: String, label: String) {
        getTypeCard(actionType)?.exampleLabel = label
    }

    override fun setToggle(actionType: String, chosen: Boolean) {
        getTypeCard(actionType)?.setChosen(chosen)
    }

    override fun showHeader(type: String) {
        getTypeView()?.type = type
    }

    override fun setProgress(progress: Int) {
        getProgressBar()?.let { bar ->
            val widthPx = bar.dpToPxInt(125)
            // Full width is 125dp in pixels and progress is read as a percent. At density 2,
            // widthPx is 250, and progress 40 gives 250*40/100 = 100 px. Multiplying before
            // dividing keeps integer precision. The value is not clamped, so callers keep it
            // within 0..100.
            val newWidth = (widthPx * progress) / 100
            val lp = bar.layoutParams
            // The width is applied only when the bar sits in a ConstraintLayout; reassigning
            // layoutParams is what makes the new width take effect.
            if (lp is ConstraintLayout.LayoutParams) {
                lp.width = newWidth
                bar.layoutParams = lp
            }
        }
    }

    override fun showWarning() {
        getFooter()?.let {
            it.hideView()
        }
    }

    override fun hideTimeline() {
        getFooter()?.let {
            it.showView()
        }
    }

    override fun hidePlaceholder() {
        // Disables the next button; scrollToPosition enables it again.
        getNextButton()?.setButtonEnabled(false)
    }

    override fun scrollToPosition() {
        getNextButton()?.setButtonEnabled(true)
    }

    override fun showPlaceholder() {
        getProgressTrack()?.let {
            it.showView()
        }
        getProgressBar()?.let {
            it.showView()
        }
    }

    override fun showLoading() {
        getSelectedCategoriesLayout()?.let {
            it.showView()
        }
    }

    override fun showEmpty() {
        getPossibleCategoriesLayout()?.let {
            it.showView()
        }
    }

    override fun hideEmptyState() {
        getSelectedCategoriesLayout()?.let {
            it.hideView()
        }
    }

    override fun showSheetTitle(date: String) {
        getEndDateInput()?.text = date
    }

    // Styles one weekday button; the selected day gets the filled circle.
    private fun styleDayButton(button: Button, day: Int, selected: Boolean) {
        // Skips styling when the fragment is detached and has no context.
        val context = context ?: return
        // Builds an 80dp square; width and height are written into the button's existing
        // layoutParams, which must already be set by its parent.
        val size = button.dpToPxInt(80)
        val params = button.layoutParams
        params.width = size
        params.height = size
        val backgroundRes = if (selected) R.drawable.weekday_circle_selected else R.drawable.weekday_circle
        val textColor = if (selected) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(
            context,
            R.color.dark_grey
        )
        button.setBackgroundResource(backgroundRes)
        button.setTextColor(textColor)
        // The float overload of setTextSize uses sp units.
        button.setTextSize(24f)
        button.text = day.toString()
        // The click only reports the day number (1..7) to the presenter; the button's look changes
        // only when onPageSelected rebuilds the row.
        button.setOnClickListener {
            getPresenterIfAttached()?.onProgressChanged(day)
        }
    }


    // Rebuilds the seven day buttons, marking the given day as selected.
    override fun onPageSelected(position: Int) {
        val context = context ?: return
        // Cleared first, so repeated calls replace the row instead of adding seven more buttons
        // each time.
        getDaysForm()?.removeAllViews()
        for (day in 1..7) {
            val button = Button(context)
            // Added before styling because a new Button gets layoutParams only from its parent,
            // and styleDayButton writes into them.
            getDaysForm()?.addView(button)
            // Only the day equal to position is filled; position 3 fills the third button, and a
            // value outside 1..7 leaves none selected.
            styleDayButton(button, day, day == position)
        }
    }

    override fun onRetry() {
        getCompletedMessage()?.let {
            it.hideView()
        }
    }

    override fun showRetryButton() {
        getBackButton()?.let {
            it.showView()
        }
    }

    override fun hideRetryButton() {
        getDoneButton()?.let {
            it.hideView()
        }
    }

    override fun hideBanner() {
        getAddAnotherFooter()?.let {
            it.hideView()
        }
    }

    override fun showBanner(message: String) {
        showSnackbar(message)
    }

    override fun clearCategories() {
        getPossibleCategoriesLayout()?.let {
            it.hideView()
        }
    }

    override fun scrollToTop() {
        getStartDateError()?.let {
            it.showView()
        }
    }

    override fun hideKeyboard() {
        getStartDateError()?.let {
            it.hideView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injected before the view exists, so the presenter is ready when onViewCreated ends with
        // attach.
        hostActivity?.di?.injectActionCreateFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Static labels are localized once for each view creation, before any presenter callback
        // can change the dynamic texts.
        getActionAddedAfterView()?.text = localize(R.string.actionAddedAfter)
        getActionAddedBeforeView()?.text = localize(R.string.actionAddedBefore)
        getHintLabel()?.text = localize(R.string.forExample)
        getStartDateError()?.text = localize(R.string.startDateMustBeEarlierError)

        getCancelButton()?.setOnClickListener {
            getPresenterIfAttached()?.openSettings()
        }

        getBackButton()?.setOnClickListener {
            hostActivity?.also {
                // The keyboard is hidden before the presenter is asked to change screens, as with
                // the next button below.
                it.hideKeyboard()
            }
            getPresenterIfAttached()?.openMenu()
        }

        getNextButton()?.configure(localize(R.string.nextButton)) {
            hostActivity?.also {
                it.hideKeyboard()
            }
            getPresenterIfAttached()?.openDetails()
        }

        getNameInput()?.let { field ->
            field.label = localize(R.string.action)
            // Every text change is forwarded as it happens, not only when the field is submitted.
            field.setOnTextChangeListener { text ->
                getPresenterIfAttached()?.onInput(text)
            }
        }

        getMetricSelector()?.let { field ->
            field.label = localize(R.string.metricOptional)
            field.setSelectionListener { option ->
                getPresenterIfAttached()?.onSubmit(option?.value.orEmpty())
            }
        }

        // Without a localizer, the type cards get neither localized text nor click listeners.
        val di = hostActivity?.di
        di?.getLocalizer()?.let { localizer ->
            getTypeView()?.localize(localizer)
            getAbleCard()?.let {
                it.localize(localizer)
                it.setOnClickListener {
                    // Each card sends the same key that getTypeCard and showDialog use, so the
                    // presenter can answer with setToggle for that card.
                    getPresenterIfAttached()?.onNameChanged("able")
                }
            }
            getScaleCard()?.let {
                it.localize(localizer)
                it.setOnClickListener {
                    getPresenterIfAttached()?.onNameChanged("scale")
                }
            }
            getValueCard()?.let {
                it.localize(localizer)
                it.setOnClickListener {
                    getPresenterIfAttached()?.onNameChanged("value")
                }
            }
        }

        getStartDateInput()?.setOnClickListener {
            hostActivity?.also {
                val now = LocalDate.now()
                // The picker opens on today's date; LocalDate months run 1..12 while the dialog
                // expects 0..11, so October (10) is passed as 9, and the listener adds the 1 back.
                DatePickerDialog(it, R.style.DatePicker, StartDateListener(), now.year, now.monthValue - 1, now.dayOfMonth).show()
            }
        }

        getEndDateInput()?.setOnClickListener {
            hostActivity?.also {
                val now = LocalDate.now()
                DatePickerDialog(it, R.style.DatePicker, EndDateListener(), now.year, now.monthValue - 1, now.dayOfMonth).show()
            }
        }

        getAddAnotherButton()?.configure(localize(R.string.addAnotherActionButton)) {
            getPresenterIfAttached()?.openProfile()
        }

        getImDoneButton()?.configure(localize(R.string.imDoneButton)) {
            getPresenterIfAttached()?.openHistory()
        }

        getSetRemindersCard()?.setOnClickListener {
            getPresenterIfAttached()?.onRefresh()
        }

        getDoneButton()?.configure(localize(R.string.doneButton)) {
            getPresenterIfAttached()?.openHistory()
        }

        // Bound last so that the presenter's first callbacks find every label and listener already
        // in place.
        getPresenterIfAttached()?.attach(this)
    }

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        hostActivity?.also {
            // Runs after each animation on this fragment ends, once the parent's handling is done.
            it.osControls?.applyTheme(OsControlsFactory.create())
        }
    }

    override fun showTooltip(hint: String) {
        getHintView()?.text = hint
        // An empty hint hides the whole wrapper, including the "for example" label, not just the
        // text.
        getHintWrapper()?.visibility = if (hint.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun hideTooltip() {
        getAddAnotherFooter()?.let {
            it.showView()
        }
    }

    override fun showTimeline() {
        getBackButton()?.let {
            it.hideView()
        }
    }

    override fun showCategories(categories: List<ActionCategoryItem>) {
        // Returns before clearing when detached, so existing buttons stay; showItems instead
        // clears first and only then checks the context.
        val context = context ?: return
        // The row is rebuilt from scratch on each call; the checked state comes from the items and
        // is not tracked here.
        getPossibleCategoriesLayout()?.removeAllViews()
        val buttons = categories.map {
            CardButtonView.Props(it.icon, it.label, it.checked, it.value)
        }

        buttons.forEach { category ->
            val categoryButton = CardButtonView(context, category)
            categoryButton.setOnClickListener {
                // Sends the category's value, not its label, so the presenter can tell apart
                // categories that share a label.
                getPresenterIfAttached()?.onQuery(category.value)
            }
            getPossibleCategoriesLayout()?.addView(categoryButton)
        }
    }

    override fun showItems(categories: List<Category>) {
        // Cleared even when the fragment has no context, leaving the row empty.
        getSelectedCategoriesLayout()?.removeAllViews()
        val context = context ?: return
        categories.forEach {
            getSelectedCategoriesLayout()?.addView(CategoryView(context, it.name, it.icon))
        }
    }

    override fun showLabels(options: List<SelectOption<String>>) {
        getMetricSelector()?.options = options
    }

    override fun hideLoading() {
        getMetricSelector()?.let {
            // Preselects the first option once options exist; with an empty list the current
            // selection is left alone, so this is useful only after showLabels.
            if (it.options.isNotEmpty()) {
                it.selectedOption = it.options[0]
            }
        }
    }

    override fun onPageStart() {
        getDaysForm()?.let {
            it.showView()
        }
    }

    override fun onPageEnd() {
        getDaysForm()?.let {
            it.hideView()
        }
    }

    override fun showValue(name: String) {
        getCompletedMessage()?.let {
            it.showView()
        }
        getActionNameView()?.text = name
    }

    override fun onDone() {
        getSetRemindersCard()?.let {
            it.hideView()
        }
    }

    override fun openLink(date: String) {
        getStartDateInput()?.let {
            // Sets the picked start date text and then returns focus to the input.
            it.text = date
            it.refocusInput()
        }
    }

    override fun saveEdit(id: String, name: String) {
        hostActivity?.also {
            // Replaces this screen with the edit screen for the given id and name, using a
            // vertical transition.
            it.replaceFragment(ActionEditFragment.newInstance(id, name), transitionType = TransitionType.VERTICAL)
        }
    }

    override fun onCancel() {
        getDoneIcon()?.let {
            it.showView()
        }
    }

    override fun onDismiss() {
        getDoneIcon()?.let {
            it.hideView()
        }
    }

    override fun showOptions() {
        getTypeForm()?.let {
            it.hideView()
        }
    }

    override fun showLogoutPrompt() {
        getTypeForm()?.let {
            it.showView()
        }
    }

    override fun dismissSheet() {
        getDateForm()?.let {
            it.hideView()
        }
    }

    override fun confirmAction() {
        getDateForm()?.let {
            it.showView()
        }
    }

    override fun onSelected(buttonText: String) {
        getSetRemindersCard()?.let {
            it.showView()
        }
        // Shows the reminders card, fades its icon and sets its label.
        getSetRemindersIcon()?.let {
            it.animateAlpha()
        }
        getSetRemindersText()?.text = buttonText
    }

    override fun hideWarning() {
        getHintLabel()?.let {
            it.showView()
        }
    }

    override fun showSubmit() {
        getHintLabel()?.let {
            it.hideView()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.action_create_fragment, container, false)
    }
}
