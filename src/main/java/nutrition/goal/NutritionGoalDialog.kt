/*
 * Shows a modal editor for one goal's calorie value and serves as its own GoalView. Construction
 * injects the presenter, builds the layout and wires the calorie input and save button to it.
 * showForGoal then stores a change callback, attaches the presenter with the goal id and displays
 * the dialog. The presenter answers through showCalories, setSaveLoading, notifyGoalChanged and
 * close. close clears the callback and detaches the presenter before dismissing.
 */
package nutrition.goal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.tour.LoadingDialog
import com.centivo.participant.R
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.dpToPxInt
import javax.inject.Inject

class NutritionGoalDialog(private val activity: BaseActivity): LoadingDialog(
    activity,
    localizer = activity.di.getLocalizer()
), GoalView {

    /**
     * Filled by the injectNutritionGoalDialog call in init.
     */
    @Inject
    lateinit var injectedPresenter: NutritionGoalPresenter
    /**
     * Held only between showForGoal and close; notifyGoalChanged does nothing while it is null.
     */
    private var goalChangedListener: (()->Unit)? = null

    init {
        // Injection runs first, before any listener below can reach the presenter.
        activity.di.injectNutritionGoalDialog(this)
        val dialogView = layoutInflater.inflate(R.layout.nutrition_goal_dialog, null)

        val screenWidth = context.resources.displayMetrics.widthPixels
        // For example, on a 1080px-wide screen where 50dp is 100px, the dialog is 980px wide; its
        // height stays wrap-content.
        val scrollerWidth = screenWidth - dialogView.dpToPxInt(50)

        val screenHeight = context.resources.displayMetrics.heightPixels
        val scrollerHeight = screenHeight - dialogView.dpToPxInt(50)
        val params = ViewGroup.LayoutParams(scrollerWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Outside taps do not dismiss it; the close button goes through close, which also detaches
        // the presenter.
        setCanceledOnTouchOutside(false)

        setContentView(dialogView, params)
        // Caps the layout at screen height minus 50dp, so tall content stays on screen. Looked up
        // once the content view is set, so the layout exists.
        findLayout()?.maxHeight = scrollerHeight

        findCloseButton()?.setOnClickListener { close() }

        val titleView = findTitleView()
        titleView?.text = localize(R.string.nutritionGoalEditCalorieTitle)

        val calorieInput = findCaloriesInput()
        calorieInput?.injectDependencies(activity.di)
        calorieInput?.label = localize(R.string.nutritionGoalEditCaloriesLabel)
        calorieInput?.setOnIntChangeListener {
            // A null value from the input is forwarded as 0.
            getPresenterOrNull()?.onCaloriesChanged(it ?: 0)
        }

        val saveButton = findSaveButton()
        saveButton?.text = localize(R.string.nutritionGoalEditSaveButton)
        saveButton?.setOnClickListener {
            getPresenterOrNull()?.onSaveClicked()
        }
    }

    private fun findSaveButton() = findViewById<View>(R.id.nutritionGoalDialogSave) as? ButtonView

    private fun findCaloriesInput() = findViewById<View>(R.id.nutritionGoalDialogCalories) as? TextInputView

    private fun findTitleView() = findViewById<View>(R.id.nutritionGoalDialogTitle) as? BetterTextView


    private fun findCloseButton() = findViewById<View>(R.id.nutritionGoalDialogClose) as? ImageButton

    private fun findLayout() = findViewById<View>(R.id.nutritionGoalDialogLayout) as? ConstraintLayout

    /**
     * Returns null when injection has not set the field, so callers skip the call instead of
     * throwing.
     */
    private fun getPresenterOrNull() = if (this::injectedPresenter.isInitialized) injectedPresenter else null


    /**
     * The callback is stored before attach because the presenter may call notifyGoalChanged once a
     * save finishes.
     */
    fun showForGoal(goalId: String, onGoalChangedListener: ()->Unit) {
        this.goalChangedListener = onGoalChangedListener
        getPresenterOrNull()?.attach(this, goalId)
        show()
    }

    override val internalName: String
        get() = this.javaClass.name

    override fun showCalories(v: Int) {
        findCaloriesInput()?.text = v.toString()
    }

    override fun setSaveLoading(v: Boolean) {
        findSaveButton()?.setLoading(v)
    }

    override fun close() {
        // The callback is cleared first so no notification reaches the caller after closing.
        goalChangedListener = null
        getPresenterOrNull()?.detach()
        this.dismiss()
    }

    override fun notifyGoalChanged() {
        goalChangedListener?.invoke()
    }

}
