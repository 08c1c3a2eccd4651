/*
 * Presenter for DevicePairingView that also receives reading results and occasion bindings through
 * both listener interfaces. It takes the screen's clicks, date picks and save actions as calls.
 */
package app.devices.view

import org.threeten.bp.LocalDate
import com.melmenex.myhealth.ui.base.Presenter

interface ReadingsView : Presenter<DevicePairingView>, PageReadingListener, ReadingListener {
    fun onOccasionItemDelete(
        supportedDeviceName: String,
        progress: Int
    )
    fun onDateSelected(deviceState: LocalDate)
    fun onOccasionAddClick(deviceName: String)
    fun onOccasionItemClick(
        format: String,
        lastBpSequence: Int
    )
    fun onSummaryClick()
    fun onFillFromMealPlanClick()
    fun onSaveMealPlanClick()
    fun onOccasionSaveClick(message: String)
}
