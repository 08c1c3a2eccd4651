package app.devices.view

import org.threeten.bp.LocalDate
import com.melmenex.myhealth.ui.base.Presenter

/**
 * ReadingListener is also reached through PageReadingListener, so listing it again adds no
 * members.
 */
interface ReadingsView : Presenter<DevicePairingView>, PageReadingListener, ReadingListener {
    fun showConnecting(
        supportedDeviceName: String,
        progress: Int
    )
    fun showDeviceState(deviceState: LocalDate)
    fun showDeviceName(deviceName: String)
    fun showProgress(
        format: String,
        lastBpSequence: Int
    )
    fun hideProgress()
    fun showEmptyState()
    fun showRetry()
    fun showError(message: String)
}
