/*
 * Presenter contract for the device-connection wizard, adding user, lifecycle, device-selection,
 * error and polling callbacks to the base and device presenters.
 */
package app.wizard.model

import com.melmenex.myhealth.ui.base.Presenter
import app.connection.DevicePresenter

interface ConnectDeviceContract : Presenter<ConnectDeviceView>, DevicePresenter {
    fun onConnect()
    fun onCancel()
    fun onRetry()
    fun onResume()
    fun onStop()
    fun onDone()
    fun onDeviceSelected(serialNumber: String)
    fun onDisconnect()
    fun onError(message: String)
    fun onPoll()
    fun onOauthItemClicked(items: String)
}
