/*
 * Dialog shown when an error occurs. Its title and message depend on the device connection status,
 * and it sends its button clicks to the presenter. The first init block injects the presenter and
 * device info. The second block builds the views and reads that device info, so the two blocks
 * must stay in this order. show attaches the presenter with the error context before the dialog
 * appears, and close detaches it and dismisses the dialog. If injection leaves a field unset, the
 * find helpers return null and the clicks do nothing.
 */
package app.error

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.feedback.FeedbackDialog
import app.tour.LoadingDialog
import app.device.ConnectionStatus
import app.device.DeviceInfo
import com.melmenex.myhealth.ui.base.BaseActivity2
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.melmenex.myhealth.util.setButtonViewTextAndClick
import com.centivo.participant.R
import app.di.AppComponent
import javax.inject.Inject

class GenericErrorDialog(
    context: Context,
    private val di: AppComponent,
    private val errorContext: String
) : LoadingDialog(context, di.getLocalizer()), ErrorView {

    @Inject
    lateinit var injectedPresenter: ErrorPresenter

    @Inject
    lateinit var injectedAppTvGuide: DeviceInfo

    /**
     * Set from the connection status in the view init block and used to enable or disable the
     * support button.
     */
    private var isOnlineConnection: Boolean = true

    override val internalName: String get() = GenericErrorDialog::class.java.name

    /**
     * Returns null rather than throwing when injection did not set the field, which turns the
     * button clicks into no-ops.
     */
    private fun findPresenter(): ErrorContract? {
        return if (::injectedPresenter.isInitialized) injectedPresenter else null
    }

    private fun findTvGuide(): DeviceInfo? {
        return if (::injectedAppTvGuide.isInitialized) injectedAppTvGuide else null
    }

    // <editor-fold defaultstate="collapsed" desc="View control">
    private fun findMessageTitleView() = findViewById<View?>(R.id.genericErrorDialogTitle) as? BetterTextView
    /**
     * Each finder returns null when the id is missing or the view is not the expected widget type,
     * and every caller uses a safe call.
     */
    private fun findMessageView() = findViewById<View?>(R.id.genericErrorDialogMessage) as? BetterTextView
    private fun findCloseButton() = findViewById<View?>(R.id.genericErrorDialogClose) as? ButtonView
    private fun findSupportButton() = findViewById<View?>(R.id.genericErrorDialogContactSupport) as? ButtonView

    /**
     * Injector.
     */
    init {
        // Must stay above the view init block, because init blocks run in declaration order and
        // that block reads the injected device info.
        di.injectGenericErrorDialog(this)
    }

    /**
     * Initialize views.
     */
    init {

        val view = inflateLayout()
        // The dialog is 32dp narrower than the window. For example, if 32dp is 96px on a
        // 1080px-wide window, the width is 984px.
        val width = (context.getWindowSize().width - view.dpToPxInt(32))
        val params = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        setCanceledOnTouchOutside(true)
        setContentView(view, params)

        // Only an explicit Offline status picks the network texts. When device info is missing,
        // the status is null and the generic texts are used.
        if (findTvGuide()?.status == ConnectionStatus.Offline) {
            isOnlineConnection = false
            findMessageTitleView()?.text = localize(R.string.networkConnectionErrorTitle)
            findMessageView()?.text = localize(R.string.networkConnectionErrorMessage)
        } else {
            isOnlineConnection = true
            findMessageTitleView()?.text = localize(R.string.genericErrorTitle)
            findMessageView()?.text = localize(R.string.genericErrorDetails)
        }

        findCloseButton()?.setButtonViewTextAndClick(localize(R.string.okayButton)) {
            findPresenter()?.onOkayClicked()
        }

        findSupportButton()?.setOnClickListener {
            findPresenter()?.onSupportRequested()
        }
        // Support requests are only enabled when not offline.
        findSupportButton()?.setButtonEnabled(isOnlineConnection)
    }

    override fun setContactLabel(label: String) {
        findSupportButton()?.text = label
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Feedback">
    override fun showFeedbackDialog(
        title: String,
        subject: String?,
        initialText: String?,
        sentMessage: String?,
        extra: String?,
        submitAlways: Boolean
    ) {
        // Each request builds and shows a new FeedbackDialog from the received values.
        FeedbackDialog(
            context,
            di,
            title,
            extra,
            initialText,
            subject,
            sentMessage,
            submitAlways
        )
            .show()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Presenter">
    override fun close() {
        // Detach runs before dismiss, and the next show attaches the presenter again.
        findPresenter()?.detach()
        dismiss()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Lifecycle">
    override fun show() {
        // Attaching first lets the presenter set the support label through setContactLabel before
        // the dialog is displayed.
        findPresenter()?.attach(this, errorContext)
        super.show()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="View creation">
    /**
     * Inflate layout.
     *
     * @return the view
     */
    @SuppressLint("InflateParams")
    private fun inflateLayout(): View {
        // Inflated without a parent, so the size comes from the layout params passed to
        // setContentView.
        val layout = layoutInflater.inflate(R.layout.generic_error_dialog, null)
        return layout
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    constructor(activity: BaseActivity2, errorContext: String) : this(activity, activity.di, errorContext)

    companion object

    // </editor-fold>
}
