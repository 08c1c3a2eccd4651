package app.wizard.model

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.FeedbackDialogHost
import com.melmenex.myhealth.ui.base.InternalNameProvider
import app.device.DeviceManager

interface ConnectDeviceView : InternalNameProvider, ErrorHandler,
    FeedbackDialogHost {
    fun showProgress()
    fun hideProgress()
    fun showMessage(text: String)
    fun showError(text: String)
    fun showWarning(text: String)
    fun dismissDialog()
    fun setTitle(text: String)
    /**
     * The listener is the caller's code to run for the timer; sec is given in seconds.
     */
    fun startTimer(sec: Int, listener: () -> Unit)
    fun showReady()
    fun showNoDevices()
    /**
     * pairingModeUrl and confirmDeviceNamePromptMessage are nullable; other device details are
     * always supplied.
     */
    fun showDeviceDetails(
        deviceFamily: String,
        deviceName: String,
        manufacturer: String,
        pairingModeUrl: String?,
        confirmDeviceNamePromptMessage: String?
    )

    fun hideDevices()
    /**
     * actionId and url default to null, so callers may omit them.
     */
    fun showConnected(text: String, name: String, actionId: String? = null, url: String? = null)
    fun showPollTimeout()
    fun showCancelled()
    fun showIdle()
    fun showRestart()
    fun showFinished()
    fun showStep(number: Int)
    fun showPair(prompt: String?, flow: String?)
    fun showLink(actionId: String?)
    fun showWizardPages()
    fun showDisconnected()
    fun showPermissionRequest()
    fun hidePermissionRequest()
    fun showSuccess()
    fun showOauthLoading()
    fun showLoading()
    fun showSyncComplete()
    /**
     * The callback receives whether the requested permissions were granted.
     */
    fun confirmPermissions(permissions: List<String>, callback: (isGranted: Boolean) -> Unit)
    fun showAuthUrl(url: String?)
    fun showSyncing()
    fun showWaiting()
    fun showTimeout()
    fun showDeviceName(name: String?)
    fun setProgress(progress: Int)
    fun showToast(message: String)
    fun showScanning()
    fun showPairing()
    fun showConnecting()
    fun isBluetoothEnabled(): Boolean
    fun deviceManager(): DeviceManager
    fun close()

}
