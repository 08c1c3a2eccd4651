/*
 * Shows a dialog where the user names a meal and picks which of the given items to save, then
 * switches to a saved confirmation. setMealItems must run first: it stores the items and the save
 * callback, resets the form, checks every item and shows the dialog. The name input's listener and
 * each row checkbox write into the shared name and selectedIds fields, and each change re-checks
 * whether saving is allowed. The save button or the keyboard's done action hands both values to
 * the callback, and the caller then drives setSaveLoading, showSavedState and close.
 */
package app.savemeal.dialog

import android.annotation.SuppressLint
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.ui.widgets.recyclerview.VerticalSpaceDecoration
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import app.tour.LoadingDialog
import events.AnalyticsEvent

/**
 * Dialog widget for saving a meal.
 */
@SuppressLint("InflateParams")
class SaveMealDialog(activity: BaseActivity) : LoadingDialog(activity, activity.di.getLocalizer()) {

    /**
     * Read directly by ItemAdapter; only AnalyticsEvent.Item entries get a name and a checkbox
     * state.
     */
    private var items: List<AnalyticsEvent> = listOf()
    /**
     * Ids currently checked. setMealItems replaces this set, the row checkboxes change it in
     * place, and it is handed to onSave as is.
     */
    private var selectedIds: HashSet<String> = hashSetOf()
    private var name: String = ""
    /**
     * Stays null until setMealItems runs, so save does nothing before then.
     */
    private var onSave: ((String, Set<String>) -> Unit)? = null

    init {
        val inflater: LayoutInflater = layoutInflater
        val view: View = inflater.inflate(R.layout.save_meal_dialog, null)
        val metrics: DisplayMetrics = context.resources.displayMetrics
        // Both size limits subtract the same padding. If it comes to 150 px on a 1080×1920 screen,
        // the dialog is 930 px wide and at most 1770 px tall, and it wraps its content below that
        // height.
        val padding: Int = view.dpToPxInt(50)
        val windowSize: Int = (metrics.heightPixels - padding)
        val measuredSize: Int = (metrics.widthPixels - padding)
        val size: ViewGroup.LayoutParams = ViewGroup.LayoutParams(measuredSize, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A tap outside the window does not cancel the dialog, so a half-made selection isn't lost
        // that way.
        setCanceledOnTouchOutside(false)
        this.setContentView(view, size)
        // Looked up once the content view is set, so the layout exists.
        val layout = getLayout()
        layout?.setMaxHeight(windowSize)
        getCloseButton()?.setOnClickListener(View.OnClickListener { close() })
        getTitleView()?.let { it.text = localize(R.string.nutritionSaveMealTitle) }
        getItemsView()?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = ItemAdapter()
            it.addItemDecoration(VerticalSpaceDecoration(8))
        }
        getNameInput()?.let {
            it.label = localize(R.string.nutritionSaveMealNameLabel)
            // Every edit goes through updateName, which keeps name, the saved-state name and the
            // save button in step with the text.
            it.setOnTextChangeListener(fun (value: String) {
                return updateName(value)
            })

            // The keyboard's "done" action saves the meal
            it.setOnActionListener({ actionId ->
                if (actionId == EditorInfo.IME_ACTION_DONE && name.isNotEmpty() && selectedIds.isNotEmpty()) {
                    // Runs only under the same condition updateSaveButton uses, so the keyboard
                    // can't save when the button would be disabled.
                    save()
                }
                false
            })
        }
        getSaveButton()?.let {
            it.text = localize(R.string.nutritionSaveMealSaveButton)
            // Starts disabled. updateSaveButton enables it once a name is typed and at least one
            // item is checked.
            it.setButtonEnabled(false)
            it.setOnClickListener { save() }
        }
        getSavedDoneButton()?.text = localize(R.string.nutritionSaveMealSavedDoneButton)
        getSavedMessageView()?.let { it.text = localize(R.string.nutritionSaveMealSavedMessage) }
    }

    /**
     * Hands the entered name and the checked item ids to the save callback.
     */
    private fun save() {
        getNameInput()?.let { it.setEditorActive(true) }
        // The callback is copied to a local so that the null check and the call see the same
        // value. When no callback is set, the click is ignored.
        val save = onSave
        if (save != null) {
            save(name, selectedIds)
        }
    }

    // The view lookups return null when the view is missing or has another type.
    private fun getNameInput(): TextInputView? {
        return try {
            findViewById<View>(R.id.saveMealDialogName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getItemNameView(): BetterTextView? {
        return try {
            findViewById<View>(R.id.saveMealDialogItemName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTitleView(): BetterTextView? {
        return try {
            findViewById<View>(R.id.saveMealDialogTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getCloseButton(): ImageButton? {
        return try {
            findViewById<View>(R.id.saveMealDialogClose) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getSavedDoneButton(): ButtonView? {
        return try {
            findViewById<View>(R.id.saveMealDialogSavedDone) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getSavedAnimationView(): LottieAnimationView? {
        return try {
            findViewById<View>(R.id.saveMealDialogSavedAnimation) as? LottieAnimationView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getItemsView(): RecyclerView? {
        return try {
            findViewById<View>(R.id.saveMealDialogItems) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getSavedMessageView(): BetterTextView? {
        return try {
            findViewById<View>(R.id.saveMealDialogSavedMessage) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getSavedNameView(): BetterTextView? {
        return try {
            findViewById<View>(R.id.saveMealDialogSavedName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getSaveButton(): ButtonView? {
        return try {
            findViewById<View>(R.id.saveMealDialogSave) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getLayout(): ConstraintLayout? {
        return try {
            findViewById<View>(R.id.saveMealDialogLayout) as? ConstraintLayout
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Saving is enabled only when both name and selection are non-empty. A name of Lunch with
     * every box unchecked leaves the button disabled.
     */
    private fun updateSaveButton() {
        getSaveButton()?.let {
            it.setButtonEnabled(name.isNotEmpty() && selectedIds.isNotEmpty())
        }
    }

    private fun updateName(value: String) {
        name = value
        // Mirrors the typed name into the saved-state view, which showSavedState later reveals.
        getSavedNameView()?.let {
            it.text = value
        }
        updateSaveButton()
    }

    /**
     * Set the list of items to save.
     */
    fun setMealItems(items: List<AnalyticsEvent>, onSave: (String, Set<String>) -> Unit) {
        this.items = items
        this.onSave = onSave
        // Resets the form so that a reused dialog starts empty; the name input is cleared just
        // below as well.
        this.name = ""
        // Every Item starts checked, non-Item entries add nothing, and duplicate ids collapse into
        // one. For two Items with ids a and b, the set is {a, b}. A fresh HashSet is built here,
        // so checkbox changes don't affect the items list.
        selectedIds = HashSet(items.filterIsInstance<AnalyticsEvent.Item>().map { it.itemId })
        getNameInput()?.text = ""
        getSavedNameView()?.setText("")
        var views : List<View?> = listOf(
            getSavedAnimationView(),
            getSavedDoneButton(),
            getSavedMessageView(),
            getSavedNameView())
        // Hides saved-state views left from an earlier showSavedState and shows the form views
        // again.
        views.forEach{it?.let{view -> view.hideView()}}
        views = listOf(
            getCloseButton(),
            getTitleView(),
            getNameInput(),
            getSaveButton())
        views.forEach{it?.let{view -> view.showView()}}
        // Two or more entries get the checkbox list. One entry or none gets the single name line
        // instead, since there is nothing to choose.
        if (items.size > 1) {
            getItemsView()?.let {
                it.showView()
                // The adapter reads items directly, so it has to be told after the field is
                // replaced.
                it.adapter?.notifyDataSetChanged()
            }
            getItemNameView()?.let { it.hideView() }
        } else {
            getItemNameView()?.let {
                // An empty list or a non-Item entry sets null text.
                val single = items.getOrNull(0) as? AnalyticsEvent.Item
                it.setText(single?.name)
                it.showView()
            }
            getItemsView()?.let { it.hideView() }
        }

        show()
    }

    /**
     * Show the saved state of the dialog.
     */
    fun showSavedState(onCloseClicked: () -> Unit) {
        // Hides the whole form, including both item views, so only the saved name, message,
        // animation and done button remain.
        val views = listOf(
            getCloseButton(),
            getTitleView(),
            getItemsView(),
            getItemNameView(),
            getNameInput(),
            getSaveButton())
        views.forEach{it?.let{view -> view.hideView()}}
        getSavedNameView()?.let { it.showView() }
        getSavedMessageView()?.let { it.showView() }
        getSavedAnimationView()?.let {
            // Loads the named animation asset on each call and starts playing it.
            it.setAnimation("lottie-day-saved.json")
            it.showView()
            it.playAnimation()
        }
        getSavedDoneButton()?.let {
            it.showView()
            // The done button only calls onCloseClicked and does not dismiss the dialog; the
            // caller calls close if it wants that.
            it.setOnClickListener {
                onCloseClicked()
            }
        }
    }

    /**
     * Close the dialog.
     */
    fun close() {
        dismiss()
    }

    /**
     * Update the loading state of the save button.
     */
    fun setSaveLoading(loading: Boolean) {
        getSaveButton()?.setLoading(loading)
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        /**
         * Counts every entry, including those that aren't Items and so get no text or checked
         * state in onBindViewHolder.
         */
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // Each row is a CheckboxView built in code; parent and viewType are not used.
            val view = CheckboxView(this@SaveMealDialog.context)
            val holder = ItemViewHolder(view)
            return holder
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            (items.getOrNull(position) as? AnalyticsEvent.Item)?.let {
                holder.checkbox.setText(it.name)
                holder.checkbox.setChecked(selectedIds.contains(it.itemId))
                // The listener is set on every bind, so a recycled row toggles the id of the item
                // now bound to it.
                holder.checkbox.setOnCheckChangeListener { _, isChecked ->
                    if (isChecked) {
                        selectedIds.add(it.itemId)
                    } else {
                        selectedIds.remove(it.itemId)
                    }
                    // Re-checks the save button after each toggle. For example, unchecking the
                    // last checked box disables it.
                    updateSaveButton()
                }
            }
        }
    }

    /**
     * View holder for items.
     */
    class ItemViewHolder(val checkbox: CheckboxView) : RecyclerView.ViewHolder(checkbox)

    companion object
}
