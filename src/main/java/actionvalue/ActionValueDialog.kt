/*
 * Shows a modal dialog for entering one number and hands the result to a callback supplied by the
 * caller. The dialog is only the view: input edits, save taps and close taps go to the injected
 * presenter. The presenter checks the number and answers through showValue, setError,
 * setSaveEnabled and close. Callers open it with showWithListener, which stores the callback and
 * attaches the presenter before showing. close drops the callback and detaches again, so each
 * opening starts with an empty field and saving disabled.
 */
package actionvalue

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.tour.LoadingDialog
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.centivo.participant.R
import javax.inject.Inject

class ActionValueDialog(private val activity: BaseActivity) :
    LoadingDialog(activity, activity.di.getLocalizer()), ActionValueView {

    @Inject
    lateinit var injectedPresenter: ActionValuePresenter

    /**
     * Null until injection has run, so every presenter call made before then is skipped instead of
     * throwing on the uninitialized lateinit.
     */
    private val presenter: ActionValueController?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    // Views are looked up on each access, since they only exist once the content view is set
    private val saveButton: ButtonView?
        get() = try {
            // A missing id or a view of another type yields null, and every use below goes through
            // a null-checked call, so that control is simply left out instead of crashing.
            findViewById<View>(R.id.actionValueDialogSave) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val titleView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.actionValueDialogTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val closeButton: ImageButton?
        get() = try {
            findViewById<View>(R.id.actionValueDialogClose) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }

    private val valueInput: TextInputView?
        get() = try {
            findViewById<View>(R.id.actionValueDialogValue) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val layout: ConstraintLayout?
        get() = try {
            findViewById<View>(R.id.actionValueDialogLayout) as? ConstraintLayout
        } catch (e: ClassCastException) {
            null
        }

    private var valueListener: ((Double?) -> Unit)? = null

    fun showWithListener(onValueEnteredListener: ((Double?) -> Unit)) {
        this.valueListener = onValueEnteredListener
        // The field is cleared so a reopened dialog does not show the last number. attach then
        // resets the presenter's value and disables saving, so both sides start empty.
        valueInput?.double = null
        presenter?.attach(this)
        show()
    }

    /**
     * The callback is dropped before the presenter detaches, so a value sent after closing goes
     * nowhere; the presenter therefore sends its result before it calls close.
     */
    override fun close() {
        valueListener = null
        presenter?.detach()
        dismiss()
    }

    init {
        // Injection runs first so the presenter getter used by the listeners below returns the
        // injected instance.
        activity.di.injectActionValueDialog(this)
        val view = layoutInflater.inflate(R.layout.action_value_dialog, null)
        val window = context.getWindowSize()
        // Width and maximum height each leave 50dp of the window. For example, a 1080px-wide
        // window at 3x density gives 1080 - 150 = 930px of width. Height stays wrap-content up to
        // the cap set below.
        val width = window.width - view.dpToPxInt(50)
        val height = window.height - view.dpToPxInt(50)
        val layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCanceledOnTouchOutside(false)
        // The view is inflated without a parent, so its size is passed here; the layout lookup on
        // the next line only finds a view after this call.
        setContentView(view, layoutParams)
        layout?.maxHeight = height

        closeButton?.setOnClickListener { presenter?.onClose() }
        titleView?.text = localize(R.string.actionValueDialogTitle)

        valueInput?.injectDependencies(activity.di)
        valueInput?.label =
            localize(R.string.actionValueDialogInputLabel)
        valueInput?.setOnDoubleChangeListener {
            presenter?.onValueChanged(it)
        }

        saveButton?.configure(localize(R.string.actionValueDialogSaveButton)) {
            presenter?.onSave()
        }
    }

    /**
     * Reports the runtime class name, e.g. actionvalue.ActionValueDialog.
     */
    override val internalName: String
        get() = javaClass.name

    override fun showValue(value: Double?) {
        // Forwards the presenter's result to the stored callback; once closed the callback is null
        // and nothing is delivered.
        valueListener?.invoke(value)
    }

    override fun setError(errorMessage: String?) {
        valueInput?.error = errorMessage
    }

    override fun setSaveEnabled(enabled: Boolean) {
        saveButton?.setButtonEnabled(enabled)
    }
}
