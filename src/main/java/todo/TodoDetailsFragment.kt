package todo

import org.threeten.bp.LocalDate
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.makeInvisible
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.setTextOrRender
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import app.tour.CustomDialog
import javax.inject.Inject
import app.main.AppThemeAttrs.BaseAppTheme

class TodoDetailsFragment: ImagePickerFragment(), TodoDetailsView {
    /**
     * Null means a new entry is being added. It is set once in onCreate and passed to the
     * presenter on attach.
     */
    private var entryId: String? = null
    /**
     * Only the latest dialog is kept, so a second showConfirmDialog drops the reference to the
     * first and dismissDialog can no longer close it.
     */
    private var pendingDialog: CustomDialog? = null
    
    @Inject lateinit var injectedPresenter: TodoDetailsPresenterImpl

    companion object Factory {
        /**
         * This factory always stores an id, so screens built here open with the edit title. A
         * fragment made without arguments has a null entryId and gets the add title.
         */
        fun newInstance(entryId: String) = TodoDetailsFragment().apply {
            // This key must match the one read back in onCreate.
            arguments = Bundle().apply { putString("ARGUMENT_TODO_ENTRY_ID", entryId) }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        entryId = arguments?.getString("ARGUMENT_TODO_ENTRY_ID")
        // If hostActivity or its di is null, injectedPresenter stays uninitialized, findPresenter
        // returns null and every presenter call below does nothing.
        hostActivity?.di?.injectTodoDetailsFragment(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // With entryId "42" the header reads editToDoTitle; with no argument it reads
        // addToDoTitle.
        val title = if (entryId == null) localize(R.string.addToDoTitle) else localize(R.string.editToDoTitle)
        
        getTextInput()?.label = localize(R.string.todo)
        getInstructionsLabel()?.text = localize(R.string.instructions)
        getDueDateInput()?.label = localize(R.string.dueDate)
        getNotesInput()?.label = localize(R.string.notes)
        getCompletedCheckbox()?.setText(localize(R.string.completed))
        
        // The save button and the date listener are bound only while a host activity is present;
        // without one the screen takes no saves or date changes.
        hostActivity?.let {
            // The presenter is looked up when the button is clicked, not when it is bound.
            headerView?.bind(it, title, localize(R.string.saveButton)) { findPresenter()?.onSaveClicked() }
            getDueDateInput()?.let { input ->
                input.injectDependencies(it.di)
                input.setOnDateChangeListener { date -> findPresenter()?.onDueDateChanged(date) }
            }
        }
        getTextInput()?.setOnTextChangeListener { findPresenter()?.onTextChanged(it) }
        getNotesInput()?.setOnTextChangeListener { findPresenter()?.onNotesChanged(it) }
        getCompletedCheckbox()?.setOnCheckChangeListener { _, isChecked ->
            findPresenter()?.onCompletedChanged(isChecked)
        }
        getDeleteButton()?.setOnClickListener { findPresenter()?.onDeleteClicked() }
        // Uses the entryId read in onCreate, so onCreate must run first; the matching detach is in
        // onDestroyView, so a resume keeps the fields the user has edited.
        findPresenter()?.onViewAttached(this, entryId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let { it.hideKeyboard() }
        // Detach follows the keyboard hide, so the presenter lets go of this view once its widgets
        // are being torn down.
        findPresenter()?.detach()
    }

    override fun setCompleted(completed: Boolean) {
        getCompletedCheckbox()?.setChecked(completed)
    }

    override fun setDueDate(date: LocalDate?) {
        getDueDateInput()?.date = date
    }

    /**
     * The colour is picked again on each call, so passing false restores the normal colour after
     * an overdue one.
     */
    override fun setDueDateOverdue(overdue: Boolean) {
        hostActivity?.let {
            // 22 and 1 are attribute indices within the BaseAppTheme styleable
            val color = if (overdue) it.getThemeColor(BaseAppTheme, 22) else it.getThemeColor(BaseAppTheme, 1)
            getDueDateInput()?.textColor = color
        }
    }

    override fun setText(text: String) {
        getTextInput()?.text = text
    }

    override fun setNotes(notes: String) {
        getNotesInput()?.text = notes
    }

    override fun showMessage(message: String) {
        showSnackbar(message)
    }

    override fun showConfirmDialog(title: String, message: String) {
        pendingDialog = showConfirmDialog(title, message, false) {
            // The callback looks the presenter up when it fires, so it does nothing if injection
            // never happened.
            findPresenter()?.onDialogDismissed()
        }
    }

    override fun dismissDialog() {
        // Does nothing when no dialog was shown. The reference is not cleared, so a later call
        // calls close on the same dialog again.
        pendingDialog?.close()
    }

    override fun closeScreen() {
        activity?.let { it.popBackStackIfPossible() }
    }

    override fun hideCompletedCheckbox() {
        getCompletedCheckbox()?.let { it.makeInvisible() }
    }

    override fun setInstructions(text: String) {
        // An empty string hides the label, but the value is still passed on to setTextOrRender.
        getInstructionsLabel()?.setVisible(text.isNotEmpty())
        getInstructionsValue()?.setTextOrRender(text)
    }

    override fun showDeleteButton() {
        getDeleteButton()?.let { it.showView() }
    }

    override fun hideDeleteButton() {
        getDeleteButton()?.let { it.hideView() }
    }

    override fun showCompletedCheckbox() {
        getCompletedCheckbox()?.let { it.showView() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.todo_details_fragment, container, false)
    }

    /**
     * Like the private getters below, this looks the view up by id on each access and is null
     * before onCreateView or after the view is destroyed.
     */
    override val headerView: HeaderView? get() = try {
        view?.findViewById<View>(R.id.todoDetailsFragmentHeader) as? HeaderView
    } catch (e: ClassCastException) {
        null
    }

    // Null until the presenter has been injected
    private fun findPresenter(): TodoDetailsPresenter? =
        if (this::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Null while there is no view or the id is not found. Callers use ?. so they quietly skip the
     * widget.
     */
    private fun getCompletedCheckbox(): CheckboxView? = try {
        view?.findViewById<View>(R.id.todoDetailsFragmentCompleted) as? CheckboxView
    } catch (e: ClassCastException) {
        null
    }

    private fun getDeleteButton(): ButtonView? = try {
        view?.findViewById<View>(R.id.todoDetailsFragmentDelete) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getDueDateInput(): TextInputView? = try {
        view?.findViewById<View>(R.id.todoDetailsFragmentDueDate) as? TextInputView
    } catch (e: ClassCastException) {
        null
    }

    private fun getInstructionsLabel(): BetterTextView? = try {
        view?.findViewById<View>(R.id.todoDetailsFragmentInstructionsLabel) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getInstructionsValue(): BetterTextView? = try {
        view?.findViewById<View>(R.id.todoDetailsFragmentInstructionsValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getNotesInput(): TextInputView? = try {
        view?.findViewById<View>(R.id.todoDetailsFragmentNotes) as? TextInputView
    } catch (e: ClassCastException) {
        null
    }

    private fun getTextInput(): TextInputView? = try {
        view?.findViewById<View>(R.id.todoDetailsFragmentText) as? TextInputView
    } catch (e: ClassCastException) {
        null
    }
}
