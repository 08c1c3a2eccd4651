/*
 * Drives a barcode manual-input view from a little state: the code length and hint flag given to
 * attach, the last entered text, and a torch flag. Every view call goes through the nullable view
 * property, so while no view is set those calls are skipped. attach and applyDefaultLayout run the
 * same active-state and light-theme steps, while onStart runs the initial-state and dark-theme
 * steps. validateInput checks the stored input against a length the view derives from codeLength.
 */
package app.barcode

import app.data.DataManager
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher

class BarcodeManualInputPresenterImpl(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<BarcodeManualInputView>(
    dataManager,
    i18n,
    dispatcher,
),
    BarcodeManualInputPresenter {

    /**
     * Set only by attach; passed to the view both to get the expected input length and to display
     * it.
     */
    private var codeLength: Int = 0
    private var showHints = false
    /**
     * Last text given to clearInput or setInput; validateInput checks only its length.
     */
    private var input = ""
    /**
     * The presenter's own record of the torch, reset on each attach and flipped only after the
     * view confirms the matching state.
     */
    private var torchOn = false

    // #region private functions

    private fun applyInitialState() {
        val view = view ?: return
        view.hideHeader()
        view.hideFooter()
        view.hideHelp()
        view.hideErrorState()
    }

    private fun applyActiveState() {
        val view = view ?: return
        view.showManualEntry()
        view.showActionBar()
        view.showKeypad()
        // The torch button and edit hint appear only when attach was given showHints = true.
        if (showHints) {
            view.showTorchButton()
            view.showEditHint()
        }

        // Reads the view's keyboard state at the moment this runs rather than any stored flag.
        if (view.isKeyboardVisible()) {
            view.showKeyboardHint()
        }
    }

    private fun applyLightTheme() {
        val view = view ?: return
        view.setBackgroundColor(R.color.light_white)
        view.setTextColor(R.color.dusk_blue)
        view.showTitle()
        view.showFooter()
        view.showHelp()
        view.showProgress()
    }

    private fun applyDarkTheme() {
        val view = view ?: return
        view.setBackgroundColor(R.color.dark_grey_80)
        view.setTextColor(R.color.white)
        // The torch button and description are hidden first, so with showHints false the
        // description stays hidden, and with it true showDescription brings it back.
        view.hideTorchButton()
        view.hideDescription()
        view.showSubtitle()

        // Show instructions.
        if (showHints) {
            view.showInstructions()
            view.showDescription()
        }

        // Show error state.
        if (view.isKeyboardVisible()) {
            view.showErrorState()
        }
    }

    private fun showCodeLength() {
        view?.showCodeLength(codeLength)
        view?.keepScreenOn()
    }

    private fun hideKeyboardHelp() {
        view?.hideKeyboard()
        view?.clearInputFocus()
    }

    // #endregion end private functions

    // #region interface implementations

    override fun validateInput() {
        // With no view the expected length is 0 and every view call below is skipped. Example: the
        // view returns 8, input "1234" has length 4, so the error is shown with count "8".
        val expectedLength = view?.getExpectedLength(codeLength) ?: 0
        if (input.length != expectedLength) {
            val messageResource = R.string.barcodeScannerManualInputError
            val options = mapOf(
                "count" to expectedLength.toString(),
            )

            view?.showError(
                message = localize(
                    messageResource,
                    options,
                ),
            )
        } else {
            // Only an exact length match writes the input back to the view.
            view?.setInputText(input)
        }
    }

    override fun applyDefaultLayout() {
        // Back to scanning: the camera, its title and scan window again, the manual entry hidden.
        applyActiveState()
        applyLightTheme()
    }

    override fun toggleTorch() {
        val view = view ?: return

        // The flag changes only when the view agrees with it: flag off and view reporting off
        // turns it on with the selected background, and flag on and view reporting on turns it
        // off; any mismatch leaves both untouched.
        if (!torchOn) {
            if (view.isTorchOff()) {
                torchOn = !torchOn
                view.setTorchBackground(R.drawable.barcode_scan_control_background_selected)
            }
        } else {
            if (view.isTorchOn()) {
                torchOn = !torchOn
                view.setTorchBackground(R.drawable.barcode_scan_control_background)
            }
        }
    }

    override fun onPause() {
        hideKeyboardHelp()
    }

    override fun attach(view: BarcodeManualInputView, codeLength: Int, showHints: Boolean) {
        // Runs before the layout helpers, which do nothing while view is null.
        super.attach(view)
        this.codeLength = codeLength
        this.showHints = showHints
        // Resetting here keeps a reattached presenter from carrying the previous torch state.
        torchOn = false

        // The screen opens scanning, as after "Back to scanning".
        applyActiveState()
        applyLightTheme()
    }

    override fun clearInput(value: String) {
        input = value
        // An empty message stands for clearing the error; the value is stored but not written to
        // the input field.
        view?.showError(message = "")
    }

    override fun setInput(value: String) {
        input = value
        view?.setInputText(value)
    }

    override fun onCloseClicked() {
        view?.close()
    }

    override fun onCodeLengthChanged() {
        showCodeLength()
    }

    override fun onStart() {
        // Manual entry: its title, field and buttons shown, the camera and its cards hidden.
        applyInitialState()
        applyDarkTheme()
    }

    // #endregion end interface implementations
}
