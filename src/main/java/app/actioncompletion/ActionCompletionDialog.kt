/*
 * Shows a modal dialog that celebrates a finished action with confetti and, for weekly
 * completions, offers to create a new action. The constructor injects dependencies, inflates the
 * layout, sizes it to the window, and wires the labels and buttons. showCompletion then attaches
 * the presenter, picks the message and visible controls by completion type, shows the dialog and
 * starts the confetti. The close button, back-key cancel, "not now" and navigation to action
 * creation all end in close, which stops the confetti, detaches the presenter and dismisses. The
 * create-action button goes through the presenter, which calls back navigateToCreateAction on this
 * dialog.
 */
package app.actioncompletion

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.main.AppThemeAttrs
import app.tour.LoadingDialog
import actioncreate.fragment.ActionCreateFragment
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.applyBoldSpans
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getWindowSize
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.showFragment
import com.centivo.participant.R
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class ActionCompletionDialog(private val activity: BaseActivity) :
    LoadingDialog(activity, activity.di.getLocalizer()),
    ActionCompletionView {

    lateinit var injectedPresenter: DefaultActionCompletionPresenter

    init {
        // Injection sets injectedPresenter; if it never does, presenterOf returns null and every
        // presenter call is skipped instead of throwing.
        activity.di.injectActionCompletionDialog(this)
        val contentView = layoutInflater.inflate(R.layout.action_completion_dialog, null)
        val size = context.getWindowSize()
        // The width and the maximum height each subtract 50 dp from the window size; if 50 dp
        // converts to 150 px, a 1080 px wide window gives a 930 px wide dialog.
        val dialogWidth = size.width - contentView.dpToPxInt(50)
        val dialogHeight = size.height - contentView.dpToPxInt(50)
        // Height stays WRAP_CONTENT, and dialogHeight is applied later as the layout's maxHeight,
        // so tall content is capped rather than every dialog being forced to full height.
        val layoutParams = ViewGroup.LayoutParams(
            dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Outside taps don't dismiss, but the back key still cancels, and the cancel listener
        // routes it through close so the presenter is detached too.
        setCanceledOnTouchOutside(false)
        setOnCancelListener { close() }
        setContentView(contentView, layoutParams)
        // The view lookups only work after setContentView, because findViewById has no view tree
        // before it.
        findLayout()?.maxHeight = dialogHeight
        findCloseButton()?.setOnClickListener { close() }
        findTitleLabel()?.text = localize(R.string.actionCompletionDialogTitle)
        findCreateNewLabel()?.text = localize(R.string.actionCompletionDialogCreateNewActionLabel)
        findCreateActionButton()?.configure(localize(R.string.actionCompletionDialogCreateNewActionButton)) {
            presenterOf?.onCreateActionClicked()
        }
        findNotNowButton()?.configure(localize(R.string.actionCompletionDialogCreateNotNowButton)) {
            close()
        }
    }

    override val internalName: String
        get() = this.javaClass.name

    /**
     * Each finder returns null when the view is missing or has another type, so callers use safe
     * calls and that view is simply skipped.
     */
    private fun findCloseButton(): ImageButton? = try {
        findViewById<View>(R.id.actionCompletionDialogClose) as? ImageButton
    } catch (e: ClassCastException) {
        null
    }

    private fun findTitleLabel(): BetterTextView? = try {
        findViewById<View>(R.id.actionCompletionDialogTitle) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun findCompletedLabel(): BetterTextView? = try {
        findViewById<View>(R.id.actionCompletionDialogCompletedLabel) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun findCreateNewLabel(): BetterTextView? = try {
        findViewById<View>(R.id.actionCompletionDialogCreateNewLabel) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun findCreateActionButton(): ButtonView? = try {
        findViewById<View>(R.id.actionCompletionDialogActionCreateButton) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun findNotNowButton(): ButtonView? = try {
        findViewById<View>(R.id.actionCompletionDialogNotNowButton) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun findConfetti(): KonfettiView? = try {
        findViewById<View>(R.id.actionCompletionDialogConfetti) as? KonfettiView
    } catch (e: ClassCastException) {
        null
    }

    private fun findLayout(): ConstraintLayout? = try {
        findViewById<View>(R.id.actionCompletionDialogLayout) as? ConstraintLayout
    } catch (e: ClassCastException) {
        null
    }

    /**
     * The presenter is attached before show, so a create-action click while the dialog is visible
     * reaches this view. The action name is inserted into the localized template and then made
     * bold.
     */
    fun showCompletion(actionName: String, type: CompletionType) {
        presenterOf?.attach(this)
        when (type) {
            // Weekly completion shows the create-new prompt and both buttons; final completion
            // hides them, leaving only the close button.
            CompletionType.WEEKLY_COMPLETED -> {
                findCompletedLabel()?.text = localize(
                    R.string.actionCompletionDialogWeeklyMessage,
                    mapOf("actionName" to actionName)
                ).applyBoldSpans(actionName)
                findCreateNewLabel()?.showView()
                findCreateActionButton()?.showView()
                findNotNowButton()?.showView()
            }

            CompletionType.FINAL_COMPLETED -> {
                findCompletedLabel()?.text = localize(
                    R.string.actionCompletionDialogMessage,
                    mapOf("actionName" to actionName)
                ).applyBoldSpans(actionName)
                findCreateNewLabel()?.hideView()
                findCreateActionButton()?.hideView()
                findNotNowButton()?.hideView()
            }
        }

        show()
        // Posting defers the confetti until after layout, so the measuredWidth read in
        // startConfetti is the real width and not 0.
        findConfetti()?.post { startConfetti() }
    }

    fun close() {
        // Resetting stops particles from streaming after dismissal, and detaching keeps the
        // presenter from holding a dismissed dialog.
        findConfetti()?.reset()
        presenterOf?.detach()
        dismiss()
    }

    /**
     * Closing first detaches the presenter and dismisses the dialog, then the creation fragment is
     * shown on the owning activity.
     */
    override fun navigateToCreateAction() {
        close()
        activity.showFragment(ActionCreateFragment())
    }

    private fun startConfetti() {
        val confetti = findConfetti() ?: return

        fun color(attr: Int) = context.getThemeColor(AppThemeAttrs.BaseAppTheme, attr)

        confetti.build()
            .addColors(
                // Confetti colors come from BaseAppTheme styleable indices
                listOf(
                    color(15),
                    color(16),
                    color(17),
                    color(18),
                )
            )
            .setDirection(0.0, 359.0)
            .setSpeed(1f, 5f)
            .setFadeOutEnabled(true)
            .addShapes(Shape.RECT)
            .addSizes(
                Size(12),
                Size(9),
                Size(6),
            )
            .setPosition(
                -50f,
                confetti.measuredWidth + 50f,
                -50f,
                -50f
            )
            .streamFor(300, 1000L)
    }

    // Null until the presenter has been injected
    private val presenterOf: ActionCompletionPresenter?
        get() =
            if (::injectedPresenter.isInitialized) injectedPresenter else null

    companion object {
        /**
         * Chooses the message text and whether the create-new prompt is visible in showCompletion.
         */
        enum class CompletionType {
            WEEKLY_COMPLETED,
            FINAL_COMPLETED
        }
    }
}
