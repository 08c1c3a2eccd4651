package app.wizard.model

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.FeedbackDialogHost
import com.melmenex.myhealth.ui.base.InternalNameProvider
import permissions.PermissionStatus

interface ConnectDeviceView : InternalNameProvider, ErrorHandler,
    FeedbackDialogHost {
    /** The location permission's status. */
    val device: PermissionStatus
    /** Hides the wizard's progress track. */
    fun showDevices()
    /** Sets the progress track to progress percent. */
    fun showStep(progress: Int)
    fun showMessage(label: String)
    /** Shows the animation file on the wizard page. */
    fun showWarning(fileName: String)
    fun hideAnimation()
    /** Turns keep-screen-on on while a device connects; showDisconnected turns it off. */
    fun dismissDialog()
    fun setTitle(title: String)
    /**
     * The listener is the caller's code to run for the timer; the delay is in milliseconds.
     */
    fun startTimer(milliseconds: Int, onComplete: () -> Unit)
    /** Shows the more-help button; hideMoreHelp hides it. */
    fun showReady()
    fun hideMoreHelp()
    /** Asks for the location permission. */
    fun showNoDevices()
    /** Shows the step texts of a page; step2 to step5 may be null. */
    fun showSteps(step1: String, step2: String?, step3: String?, step4: String?, step5: String?)
    fun hideMessage()
    /** Sets the subtitle. */
    fun showErrorMessage(subtitle: String)
    fun hideSubtitle()
    /**
     * lastSyncLabel and lastSync default to null, so callers may omit them.
     */
    fun showConnected(type: String, manufacturer: String, lastSyncLabel: String? = null, lastSync: String? = null)
    /** Opens the app's system settings. */
    fun showPollTimeout()
    /** Hides the error icon; showWizardPages shows it. */
    fun showCancelled()
    fun showWizardPages()
    /** Shows the wizard; hideWizard hides it. */
    fun showIdle()
    fun hideWizard()
    /** Hides the connected-device banner. */
    fun showRestart()
    /** Starts the Bluetooth scan; showPermissionRequest stops it. */
    fun showFinished()
    fun showPermissionRequest()
    /** Shows the barcode input with its title and hint. */
    fun showPair(title: String, hint: String)
    /** Shows text as the barcode input's error. */
    fun showLink(text: String)
    /** Hides the barcode input and the keyboard. */
    fun showTimeout()
    fun showDisconnected()
    /** Hides the wizard footer with the next button; showAuthUrl labels the next button and shows it. */
    fun showSuccess()
    fun showAuthUrl(nextLabel: String)
    /** Goes to the readings screen. */
    fun showOauthLoading()
    /** Hides the done button. */
    fun showSyncing()
    /** Shows the device list; showLoading6 hides it. */
    fun showEmpty()
    fun showLoading6()
    /** Refreshes the device list. */
    fun showWaiting()
    /**
     * The callback receives whether the user confirmed the device names.
     */
    fun confirmPermissions(deviceNames: List<String>, onAnswer: (Boolean) -> Unit)
    /** Opens the url in the browser. */
    fun showToast(url: String)
    /** Shows the failure text; null gives the generic one. */
    fun showDeviceName(name: String?)
    fun hideErrorMessage()
    /** Starts the barcode scanner for a barcode of maxAttempts characters. */
    fun setProgress(maxAttempts: Int)
    fun isBluetoothEnabled(): Boolean
    fun close()

}
