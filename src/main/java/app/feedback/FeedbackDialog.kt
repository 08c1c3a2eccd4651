/*
 * Collects a free-text feedback message and hands it to an injected presenter to send, prefixing
 * an optional subject. The init block injects dependencies, inflates and sizes the layout, and
 * wires the submit and cancel buttons and the input listener. show() attaches the presenter before
 * the dialog appears. The presenter then calls back showMessage or close, and close detaches it
 * and dismisses. If injectedPresenter was never assigned, presenterOrNull is null and submit,
 * attach and detach do nothing.
 */
package app.feedback

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.di.AppComponent
import app.tour.LoadingDialog
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R

class FeedbackDialog
constructor(
    context: Context,
    private val dependencyContainer: AppComponent,
    title: String?,
    inputLabel: String?,
    private val initialText: String?,
    private val subject: String?,
    private val sentMessage: String?,
    private val submitAlways: Boolean):
    LoadingDialog(context, dependencyContainer.getLocalizer()),
    FeedbackView
{
    // region Views
    private val closeButton : ButtonView? get() = findViewById(R.id.feedbackDialogClose)
    // Each view getter runs findViewById on every access, so it yields null until setContentView
    // runs in init, which is why every use goes through a safe call.
    private val inputView : TextInputView? get() = findViewById(R.id.feedbackDialogInput)
    private val titleView : BetterTextView? get() = findViewById(R.id.feedbackDialogTitle)
    private val subjectView : BetterTextView? get() = findViewById(R.id.feedbackDialogSubject)
    private val submitButton : ButtonView? get() = findViewById(R.id.feedbackDialogSubmit)
    // endregion

    init {
        // presenterOrNull reads null until this injection assigns injectedPresenter, and the
        // button lambdas below only read it later, at click time.
        dependencyContainer.injectFeedbackDialog(this)

        // Configure the dialog
        val view = layoutInflater.inflate(R.layout.feedback_dialog, null)
        val windowWidth = this.context.getWindowSize().width
        val dialogHorizontalPadding = 32
        // Width is the window width minus 32 dp converted to pixels; if dpToPxInt(32) returns 96
        // on a 1080 px window, the dialog is 984 px wide.
        val dialogWidth = windowWidth - view.dpToPxInt(dialogHorizontalPadding)
        val layoutParams = ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        setCanceledOnTouchOutside(true)
        setContentView(view, layoutParams)

        // Configure buttons
        submitButton?.setButtonEnabled(submitAlways || initialText != null && !initialText.isBlank())
        // The submit button starts enabled only when submitAlways is true or initialText has
        // non-whitespace content, so an initialText of "  " leaves it disabled unless submitAlways
        // is set; a click then shows loading and passes the composed text to the presenter.
        submitButton?.configure(localize(R.string.send)) {
            submitButton?.setLoading(true)
            presenterOrNull?.submitFeedback(composeFeedback())
        }
        // Cancel goes through close(), so the presenter is detached as well as the dialog
        // dismissed.
        closeButton?.configure(localize(R.string.cancel)) { close() }

        // Configure optional title and subtitle
        titleView?.text = title ?: localize(R.string.feedbackOrQuestions)
        subjectView?.setTextOrHide(subject)

        // Maybe configure initial input text
        inputView?.text = if (initialText == null) "" else initialText

        // Configure message
        inputView?.label = inputLabel ?: localize(R.string.feedbackInputLabel)
        // Each text change re-applies the same enable rule as the initial state, using the new
        // text in place of initialText.
        inputView?.setOnTextChangeListener {
            submitButton?.setButtonEnabled(submitAlways || !it.isBlank())
        }
    }

    // Reports the fully qualified class name of this dialog.
    override val internalName: String get() = FeedbackDialog::class.java.name

    // region Presenter
    lateinit var injectedPresenter: FeedbackPresenter
    // The isInitialized check lets callers read a lateinit property that may never have been set
    // without it throwing.
    private val presenterOrNull : FeedbackPresenterContract? get() {
        return if (!this::injectedPresenter.isInitialized) null else injectedPresenter
    }
    // endregion

    private fun composeFeedback(): String {
        // Get subject if there is one
        var feedback = if (subject.isNullOrBlank()) "" else "$subject: "

        // Append input text if there is any
        if (!inputView?.text.isNullOrBlank()) {
            // For subject "Billing" and input "Wrong charge" the result is "Billing: Wrong
            // charge"; a blank subject adds no prefix, and with both blank the result is "".
            feedback += inputView?.text
        }

        return feedback

    }

    // Detach comes before dismiss, so the presenter drops this view before the dialog goes away.
    override fun close() {
        presenterOrNull?.detach()
        dismiss()
    }

    // region View
    override fun showMessage(message: String) {
        // The message opens in its own AlertDialog, which stays on screen after close() below
        // dismisses this dialog.
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(localize(R.string.okButton)) { dialogInterface, _ -> dialogInterface.dismiss() }
                .show()

        close()
    }
    // endregion

    override fun show() {
        // Attach happens before the dialog becomes visible, so the view and sentMessage are set
        // before any submit.
        presenterOrNull?.attach(this, sentMessage)
        // Made visible only after attach, so a click can never reach an unattached presenter.
        super.show()
    }
}
