/*
 * Shows a dialog where the user names a meal plan and picks which items of each occasion to keep,
 * then hands that choice to a callback. populate must run first: it stores the callback, seeds
 * itemIds with every item of every occasion, builds one SaveMealPlanItemView per occasion and
 * shows the form. Name edits and checkbox toggles update planName and itemIds, and each change
 * re-checks whether Save is enabled. Saving only calls the callback; the caller then drives
 * setSaveLoading, showSaved and close.
 */
package mealplan.save

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterScrollView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getWindowSize
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import app.tour.LoadingDialog

class SaveMealPlanDialog(activity: BaseActivity) : LoadingDialog(activity, activity.di.getLocalizer()) {

    /**
     * Each view getter looks its view up again on every access. It yields null if the id is
     * missing or the view has another type, so every use goes through a null-safe call.
     */
    private val closeButton get() = findViewById<View>(R.id.saveMealPlanDialogClose) as? ImageButton

    private val itemsLayout get() = findViewById<View>(R.id.saveMealPlanDialogItems) as? LinearLayout
    private val itemsScrollView get() = findViewById<View>(R.id.saveMealPlanDialogItemsScroll) as? BetterScrollView
    private val nameInput get() = findViewById<View>(R.id.saveMealPlanDialogName) as? TextInputView
    private val savedNameText get() = findViewById<View>(R.id.saveMealPlanDialogSavedName) as? BetterTextView
    private val saveButton get() = findViewById<View>(R.id.saveMealPlanDialogSave) as? ButtonView
    private val titleText get() = findViewById<View>(R.id.saveMealPlanDialogTitle) as? BetterTextView

    private val savedAnimation get() = findViewById<View>(R.id.saveMealPlanDialogSavedAnimation) as? LottieAnimationView
    private val savedDoneButton get() = findViewById<View>(R.id.saveMealPlanDialogSavedDone) as? ButtonView
    private val savedMessageText get() = findViewById<View>(R.id.saveMealPlanDialogSavedMessage) as? BetterTextView

    /**
     * Set by populate; while it is null, submit does nothing.
     */
    private var onSave: ((name:String, items:Map<String,Set<String>>) -> Unit)? = null

    private var occasions = listOf<MealPlanOccasionItem>()
    private var planName = ""
    /**
     * Maps each occasion name to its selected item ids; Save needs at least one non-empty set.
     */
    private val itemIds = hashMapOf<String, HashSet<String>>()

    init {
        // Inflate view
        val contentView = layoutInflater.inflate(R.layout.save_meal_plan_dialog, null)
        // Sizes the dialog 50dp narrower and 60dp shorter than the window. For example, if those
        // margins came to 150 and 180 px on a 1080×2340 window, the content would be 930×2160.
        val screenSize = context.getWindowSize()
        val w = screenSize.width - contentView.dpToPxInt(50)
        val h = screenSize.height - contentView.dpToPxInt(60)
        val layoutParams = ViewGroup.LayoutParams(w, h)

        // Set dialog view
        setCanceledOnTouchOutside(false)
        setContentView(contentView, layoutParams)

        // Set texts
        closeButton?.setOnClickListener { close() }
        titleText?.text = localize(R.string.nutritionSaveMealPlanTitle)
        nameInput?.apply {
            label = localize(R.string.nutritionSaveMealPlanNameLabel)
            // Keeps planName and the confirmation's name text in step, so showSaved shows the name
            // typed last.
            setOnTextChangeListener { text ->
                planName = text
                savedNameText?.text = text
                updateSaveButton()
            }
            setOnActionListener { actionId ->
                if (actionId == EditorInfo.IME_ACTION_DONE && planName.isNotEmpty() && itemIds.any { item -> item.value.isNotEmpty() }) {
                    submit()
                }
                false
            }
        }
        saveButton?.apply {
            text = localize(R.string.nutritionSaveMealPlanSaveButton)
            setButtonEnabled(false)
            setOnClickListener { submit() }
        }

        savedDoneButton?.text = localize(R.string.nutritionSaveMealPlanSavedDoneButton)
        savedMessageText?.text  = localize(R.string.nutritionSaveMealPlanSavedMessage)

    }

    /**
     * Enables Save only when the name is non-empty and some occasion still has a selected item.
     * For example, a named plan with every box unchecked stays disabled.
     */
    private fun updateSaveButton() {
        val isOccasionSelected = itemIds.any { item ->
            item.value.isNotEmpty()
        }
        saveButton?.setButtonEnabled(planName.isNotEmpty() && isOccasionSelected)
    }

    private fun submit() {
        nameInput?.setEditorActive(true)
        // Passes the itemIds map itself rather than a copy, so whoever holds it sees later
        // checkbox changes.
        onSave?.invoke(planName, itemIds)
    }

    /**
     * Replaces the form with the saved confirmation. Done runs the caller's callback and does not
     * dismiss the dialog itself.
     */
    fun showSaved(onCloseClicked:()->Unit) {
        // Hide unused views
        listOf(
            closeButton,
            titleText,
            itemsScrollView,
            nameInput,
            saveButton,
        ).forEach { btr -> btr?.hideView() }

        savedNameText?.showView()
        savedMessageText?.showView()
        savedAnimation?.apply {
            setAnimation("lottie-day-saved.json")
            showView()
            playAnimation()
        }
        savedDoneButton?.apply {
            showView()
            setOnClickListener {
                onCloseClicked.invoke()
            }
        }
    }

    fun close() {
        dismiss()
    }

    fun populate(occasions:List<MealPlanOccasionItem>,onSave:(String,Map<String, Set<String>>)->Unit) {
        this.occasions = occasions
        this.onSave = onSave
        planName = ""
        // Clears state left by an earlier populate, then marks every item id as selected, matching
        // checkboxes that start checked. If two occasions share a name, the later one's ids
        // replace the earlier's.
        itemIds.clear()
        occasions.forEach { occasion ->
            itemIds[occasion.name] = occasion.items.map { item -> item.itemId }.toHashSet()
        }
        nameInput?.text = ""
        savedNameText?.text = ""

        // Undoes showSaved's visibility changes, so a reused dialog opens on the form again.
        listOf(
            savedAnimation,
            savedDoneButton,
            savedMessageText,
            savedNameText,
        ).forEach { btr -> btr?.hideView() }

        listOf(
            closeButton,
            itemsScrollView,
            nameInput,
            saveButton,
            titleText,
        ).forEach { btr -> btr?.showView() }

        itemsLayout?.apply {
            removeAllViews()
            // Toggles arrive keyed by occasion name, and a name missing from itemIds is ignored.
            // If two checkboxes in one occasion share an item id, unchecking one removes that id
            // even while the other stays checked.
            occasions.forEach { occasion ->
                addView(SaveMealPlanItemView(context,occasion,onSelectionChangedListener = { occasionName, itemId, isSelected ->
                    itemIds[occasionName]?.let { items ->
                        if (isSelected) {
                            items.add(itemId)
                        }
                        else {
                            items.remove(itemId)
                        }
                        updateSaveButton()
                    }
                }))
            }
        }
        show()
    }

    fun setSaveLoading(isLoading: Boolean) {
        saveButton?.setLoading(isLoading)
    }


}
