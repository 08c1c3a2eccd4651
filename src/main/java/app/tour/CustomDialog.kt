/*
 * A dialog built on LoadingDialog that shows a title, a message and one of two button layouts: a
 * single close button, or cancel plus confirm, with an optional contact-support button. The init
 * block inflates the layout once and wires every button to the callback fields; each show call
 * goes through configure, which overwrites those fields, sets texts and visibility, and shows the
 * dialog. close runs the dismiss callback before dismissing, while confirm never closes by itself,
 * so the confirm callback or a later close must end the dialog. setLoading puts the spinner on
 * whichever of confirm or close is showing.
 */
package app.tour

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.util.LinkifyCompat
import android.text.util.Linkify
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getWindowSize
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class CustomDialog(context: Context, i18n: Localizer) : LoadingDialog(context, i18n) {

    /**
     * These are rewritten on every configure call and read only when a button is tapped, so any
     * callback left out of a show call becomes null rather than keeping a value from an earlier
     * call.
     */
    private var cancelAction: (() -> Unit)? = null
    private var dismissAction: (() -> Unit)? = null
    private var confirmAction: (() -> Unit)? = null
    private var contactSupportAction: (() -> Unit)? = null

    // ===============================================================================================================

    private fun cancelButton(): ButtonView? = findViewById(R.id.dialogCancel)

    private fun closeButton(): ButtonView? = findViewById(R.id.dialogClose)

    private fun confirmButton(): ButtonView? = findViewById(R.id.dialogConfirm)

    private fun contactSupportButton(): ButtonView? = findViewById(R.id.dialogContactSupport)

    private fun layout(): ConstraintLayout? = findViewById(R.id.dialogLayout)

    private fun messageTextView(): BetterTextView? = findViewById(R.id.dialogMessage)

    private fun titleTextView(): BetterTextView? = findViewById(R.id.dialogTitle)

    // ===============================================================================================================

    private fun configure(
        title: String,
        message: CharSequence,
        negativeConfirm: Boolean,
        cancelText: String? = null,
        closeText: String? = null,
        confirmText: String? = null,
        innerHtmlAsIs: Boolean = false,
        cancelAction: (() -> Unit)? = null,
        dismissAction: (() -> Unit)? = null,
        contactSupportAction: (() -> Unit)? = null,
        confirmAction: (() -> Unit)? = null,
    ) {
        this.cancelAction = cancelAction
        this.dismissAction = dismissAction
        this.confirmAction = confirmAction
        this.contactSupportAction = contactSupportAction

        titleTextView()?.text = title
        messageTextView()?.let { textView ->
            textView.text = message
            // Links are added only when innerHtmlAsIs is not set, so a message's own HTML links are kept.
            if (!innerHtmlAsIs) LinkifyCompat.addLinks(textView, Linkify.ALL)
        }
        // A non-null closeText picks the single-button layout; showMessage and showInfo always
        // pass one, and showQuestion always passes null.
        if (closeText != null) {
            cancelButton()?.hideView()
            confirmButton()?.hideView()
            closeButton()?.let { button ->
                button.showView()
                button.text = closeText
            }
        } else {
            closeButton()?.hideView()
            cancelButton()?.let { button ->
                button.text = cancelText
                button.showView()
            }
            confirmButton()?.let { button ->
                button.text = confirmText
                // negative only changes the confirm button's styling, for example for destructive
                // actions.
                button.negative = negativeConfirm
                button.showView()
            }
        }
        // The support button is shown only when a callback exists, which only showQuestion can
        // supply.
        if (contactSupportAction != null) {
            contactSupportButton()?.showView()
        } else {
            contactSupportButton()?.hideView()
        }
        // A transparent window background lets the layout's own shape show, centered on screen.
        window?.let { window ->
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        show()
    }

    fun showMessage(
        title: String,
        message: CharSequence,
        buttonText: String? = null,
        innerHtmlAsIs: Boolean = false,
        dismissAction: (() -> Unit)? = null,
    ) {
        configure(
            title = title,
            message = message,
            negativeConfirm = false,
            cancelText = null,
            confirmText = null,
            closeText = buttonText ?: localize(R.string.okayButton),
            innerHtmlAsIs = innerHtmlAsIs,
            dismissAction = dismissAction,
        )
    }

    fun showQuestion(
        title: String,
        message: CharSequence,
        negativeConfirm: Boolean = false,
        cancelText: String? = null,
        confirmText: String? = null,
        innerHtmlAsIs: Boolean = false,
        cancelAction: (() -> Unit)? = null,
        contactSupportAction: (() -> Unit)? = null,
        confirmAction: (() -> Unit)? = null,
    ) {
        configure(
            title = title,
            message = message,
            negativeConfirm = negativeConfirm,
            cancelText = cancelText ?: localize(R.string.no),
            confirmText = confirmText ?: localize(R.string.yes),
            closeText = null,
            innerHtmlAsIs = innerHtmlAsIs,
            cancelAction = cancelAction,
            dismissAction = null,
            contactSupportAction = contactSupportAction,
            confirmAction = confirmAction,
        )
    }

    /**
     * Passes no callbacks, so all four stored actions are cleared and the close button only
     * dismisses.
     */
    fun showInfo(title: String, message: CharSequence, innerHtmlAsIs: Boolean = false) {
        configure(
            title = title,
            message = message,
            negativeConfirm = false,
            closeText = localize(R.string.okayButton),
            innerHtmlAsIs = innerHtmlAsIs,
            cancelText = null,
            confirmText = null,
        )
    }

    /**
     * The dismiss callback runs first, then the dialog is dismissed; the close, cancel and support
     * buttons all end here.
     */
    fun close() {
        dismissAction?.invoke()
        dismiss()
    }

    fun setLoading(loading: Boolean) {
        // Confirm is visible only in question mode, so in message or info mode the close button
        // gets the loading state.
        if (confirmButton()?.visibility == View.VISIBLE)
            confirmButton()?.setLoading(loading)
        else
            closeButton()?.setLoading(loading)
    }

    // ===============================================================================================================

    init {
        // Inflated without a parent; the size comes from the params passed to setContentView
        // below.
        val dialogView = layoutInflater.inflate(R.layout.dialog, null)

        val screenSize = this.context.getWindowSize()
        // Width and maximum height are the screen size minus 50 dp; if 50 dp converts to 150 px on
        // a 1080 px wide screen, the dialog is 930 px wide.
        val layoutWidth = screenSize.width - dialogView.dpToPxInt(50)
        val layoutHeight = screenSize.height - dialogView.dpToPxInt(50)

        val layoutParams = ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Tapping outside does not dismiss the dialog, so it ends only through its buttons or
        // dismiss.
        setCanceledOnTouchOutside(false)
        setContentView(dialogView, layoutParams)
        // Looked up once the content view is set, so the layout exists.
        layout()?.setMaxHeight(layoutHeight)
        closeButton()?.setOnClickListener { close() }
        // Cancel runs its callback and then close, which may also run the dismiss callback.
        cancelButton()?.setOnClickListener { cancelAction?.invoke(); close() }
        // Confirm runs only its callback and leaves the dialog open.
        confirmButton()?.setOnClickListener { confirmAction?.invoke() }
        // The support label is localized with the company name filled into its company
        // placeholder.
        contactSupportButton()?.configure(
            buttonText = localize(
                R.string.contactCompanySupportButton,
                mapOf("company" to localize(messageId = R.string.company_name)),
            ),
        ) {
            contactSupportAction?.invoke()
            close()
        }
    }

    // ===============================================================================================================

    companion object
}
