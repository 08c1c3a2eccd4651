package app.actioncompletion

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.confetti.Shape
import app.confetti.Size2
import app.main.AppThemeAttrs
import app.tour.LoadingDialog
import actioncreate.fragment.ActionCreateFragment
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.applyBoldSpans
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.fadeIn
import com.melmenex.myhealth.util.fadeOut
import com.melmenex.myhealth.util.getScreenSize
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.showFragment
import com.centivo.participant.R
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Dialog shown when an action is completed. The presenter is injected in init, and presenterOf
 * stays null until then.
 */
class ActionCompletionDialog(private val activity: BaseActivity) :
    LoadingDialog(activity, activity.di.i18n()),
    ActionCompletionView {

    lateinit var injectedPresenter: DefaultActionCompletionPresenter

    init {
        activity.di.inject(this)
        val contentView = layoutInflater.inflate(R.layout.action_completion_dialog, null)
        val size = getScreenSize(context)
        // Both sides keep a 50dp margin. On a 400dp-wide screen the dialog is 350dp wide, with
        // height set by its content.
        val dialogWidth = size.width - contentView.dpToPxInt(50)
        val dialogHeight = size.height - contentView.dpToPxInt(50)
        findLayout()?.maxHeight = dialogHeight
        val layoutParams = ViewGroup.LayoutParams(
            dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // An outside tap would dismiss the dialog without running close(), so the confetti view
        // and the presenter would not be handled.
        setCanceledOnTouchOutside(false)
        setContentView(contentView, layoutParams)
        // Views are looked up after setContentView, so these lookups can find them.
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
     * Each find helper returns null when the view is missing or has another type. Callers use ?.
     * so a missing view is skipped.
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
     * Attaches this view to the presenter on every call. The presenter is detached again in
     * close().
     */
    fun showCompletion(actionName: String, type: CompletionType) {
        presenterOf?.attachView(this)
        when (type) {
            // A weekly completion offers to create a new action.
            CompletionType.WEEKLY_COMPLETED -> {
                findCompletedLabel()?.text = localize(
                    R.string.actionCompletionDialogWeeklyMessage,
                    mapOf("actionName" to actionName)
                ).applyBoldSpans(actionName)
                findCreateNewLabel()?.fadeIn()
                findCreateActionButton()?.fadeIn()
                findNotNowButton()?.fadeIn()
            }

            // A final completion hides the create-new label and both buttons.
            CompletionType.FINAL_COMPLETED -> {
                findCompletedLabel()?.text = localize(
                    R.string.actionCompletionDialogMessage,
                    mapOf("actionName" to actionName)
                ).applyBoldSpans(actionName)
                findCreateNewLabel()?.fadeOut()
                findCreateActionButton()?.fadeOut()
                findNotNowButton()?.fadeOut()
            }
        }

        // startConfetti reads the confetti view's measuredWidth, and runs after show().
        show()
        startConfetti()
    }

    /**
     * Order: confetti view first, then presenter detach, then dismiss. This works even if the
     * presenter was never injected.
     */
    fun close() {
        findConfetti()?.b()
        presenterOf?.detach()
        dismiss()
    }

    override fun navigateToCreateAction() {
        // The dialog closes and detaches before the create screen is shown, so its presenter no
        // longer holds this view.
        close()
        activity.showFragment(ActionCreateFragment())
    }

    private fun startConfetti() {
        // With no confetti view in the layout, nothing runs.
        val confetti = findConfetti() ?: return

        fun color(attr: Int) = context.getThemeColor(AppThemeAttrs.BaseAppTheme, attr)

        confetti.a()
            .a(
                // Confetti colors come from BaseAppTheme styleable indices
                listOf(
                    color(15),
                    color(16),
                    color(17),
                    color(18),
                )
            )
            .f(0.0, 359.0)
            .i(1f, 5f)
            .g(true)
            .b(Shape.RECT)
            .c(
                Size2(12),
                Size2(9),
                Size2(6),
            )
            .h(
                -50f,
                confetti.measuredWidth + 50f,
                -50f,
                -50f
            )
            .l(300, 1000L)
    }

    // Null until the presenter has been injected
    private val presenterOf: ActionCompletionPresenter?
        get() =
            if (::injectedPresenter.isInitialized) injectedPresenter else null

    companion object {
        /**
         * Chooses the message text and whether the create-new options are visible.
         */
        enum class CompletionType {
            WEEKLY_COMPLETED,
            FINAL_COMPLETED
        }
    }
}
