/*
 * Presenter contract for the devices screen, adding the connect-new and devices-loaded callbacks.
 */
package app.devices

import app.connection.DevicePresenter
import com.melmenex.myhealth.ui.base.Presenter

interface DevicesPresenter: Presenter<DevicesView>, DevicePresenter {
    fun onConnectNewClicked()
    fun onDevicesLoaded()
}
