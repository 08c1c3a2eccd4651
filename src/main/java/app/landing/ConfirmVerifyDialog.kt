/*
 * A modal confirmation dialog built on LoadingDialog. The constructor inflates the layout, sizes
 * it against the window and wires the two buttons once. showVerifyDialog then supplies the per-use
 * message and callbacks before showing it. The callbacks live in fields, so each showVerifyDialog
 * call replaces those of the previous one. Every button press runs one of them and then dismisses
 * the dialog.
 */
package app.landing

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.centivo.participant.R
import app.tour.LoadingDialog

class ConfirmVerifyDialog(context: Context, i18n: Localizer) : LoadingDialog(context, i18n) {

    private val confirmButton: ButtonView? get() = findViewById<View>(R.id.confirmVerifyDialogConfirm) as? ButtonView
    private val cancelButton: ButtonView? get() = findViewById<View>(R.id.confirmVerifyDialogCancel) as? ButtonView
    private val layoutView: ConstraintLayout? get() = findViewById<View>(R.id.confirmVerifyDialogLayout) as? ConstraintLayout
    private val messageOneView: BetterTextView? get() = findViewById<View>(R.id.confirmVerifyDialogMessageOne) as? BetterTextView
    private val messageTwoView: BetterTextView? get() = findViewById<View>(R.id.confirmVerifyDialogMessageTwo) as? BetterTextView
    private val titleView: BetterTextView? get() = findViewById<View>(R.id.confirmVerifyDialogTitle) as? BetterTextView

    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    init {
        val dialogView = layoutInflater.inflate(R.layout.confirm_verify_dialog, null)
        val windowSize = this.context.getWindowSize()
        // The width leaves 50 dp of margin in total; on a 1080 px wide window at density 3, that
        // is 1080 - 150 = 930 px.
        val dialogWidth = windowSize.width - dialogView.dpToPxInt(50)
        val dialogHeight = windowSize.height - dialogView.dpToPxInt(50)
        layoutView?.maxHeight = dialogHeight
        val layoutParams = ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Outside touches do not close the dialog, so a stray tap cannot skip both callbacks.
        setCanceledOnTouchOutside(false)
        setContentView(dialogView, layoutParams)

        titleView?.setText(localize(R.string.alreadySignedInTitle))
        messageTwoView?.setText(localize(R.string.verifyingStaySignedInOrVerify))

        cancelButton?.apply {
            text = localize(R.string.staySignedIn)
            setOnClickListener {
                onConfirm?.invoke()
                dismiss()
            }
        }
        confirmButton?.apply {
            text = localize(R.string.verifyNewAccount)
            setOnClickListener {
                onCancel?.invoke()
                dismiss()
            }
        }
    }

    /**
     * Sets the first message line and stores the callbacks; null callbacks are allowed, and the
     * matching button then only dismisses.
     */
    fun showVerifyDialog(message: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        messageOneView?.setText(message)
        this.onConfirm = onConfirm
        this.onCancel = onCancel

        show()
    }

    companion object
}
