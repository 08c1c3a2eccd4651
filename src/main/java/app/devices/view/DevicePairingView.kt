package app.devices.view

import org.threeten.bp.LocalDate
import app.common.data.SelectOption
import app.occasion.OccasionItem
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import events.AnalyticsEvent
import mealplan.save.MealPlanOccasionItem

/**
 * Contract for the device pairing screen, which also provides an internal name and error handling
 * through its parent interfaces.
 */
interface DevicePairingView : InternalNameProvider, ErrorHandler {
    /**
     * Takes the action to run on dismiss rather than dismissing directly.
     */
    fun onDismiss(onClick: () -> Unit)
    fun showOptions(
        title: String,
        options: List<SelectOption<String>>,
        onSelected: (String) -> Unit
    )

    fun showPairingPrompt(
        deviceAddress: String,
        timestamp: String
    )

    /**
     * Takes the action to run on confirm, in the same way as onDismiss.
     */
    fun onConfirm(onClick: () -> Unit)
    /**
     * The click callback receives a String key together with a set of String values.
     */
    fun showGroupedItems(
        items: List<AnalyticsEvent>,
        onItemClicked: (String, Set<String>) -> Unit
    )

    fun showDeviceMatch(
        deviceState: String,
        isSelected: String,
    )

    fun showReadingDetails(
        manufacturerName: String,
        deviceType: String,
        position: String,
        canScanAnother: Int
    )

    fun showMessage(text: String)
    fun showNoDevices()

    fun showSaved()
    fun showSubtitle(
        title: String
    )

    fun showWarning(
        title: String
    )

    fun showSuccess()
    fun showDisconnected()
    fun clearSelection()
    fun showTitle(
        name: String
    )

    fun setEnabled(
        enabled: Boolean
    )


    /**
     * The select callback receives a String key and a map from String keys to sets of String
     * values.
     */
    fun showCategories(
        categories: List<MealPlanOccasionItem>,
        selectCallback: (String, Map<String, Set<String>>) -> Unit
    )

    fun showStep(
        stepIndex: Int
    )

    fun showDeviceInfo(
        deviceType: String,
        manufacturer: String,
        model: String
    )

    fun showDeviceType(
        deviceState: LocalDate
    )

    fun showLoading10()
    fun setScanning(
        isScanning: Boolean
    )

    fun hideKeyboard()

}
