/*
 * Declares what the device pairing screen can show and open: option and device dialogs, reading
 * steps, result lists, pickers, and loading and scanning states. ReadingsView is a Presenter of
 * this type, so a presenter drives the screen through these calls. The screen hands choices back
 * through the lambdas passed in.
 */
package app.devices.view

import org.threeten.bp.LocalDate
import app.common.data.SelectOption
import app.occasion.OccasionItem
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import events.AnalyticsEvent
import mealplan.save.MealPlanOccasionItem

interface DevicePairingView : InternalNameProvider, ErrorHandler {
    fun setOnMealPlanDialogCloseClicked(onClick: () -> Unit)
    /**
     * onSelected takes a String, the same type the options carry.
     */
    fun showOptionsDialog(
        title: String,
        options: List<SelectOption<String>>,
        onSelected: (String) -> Unit
    )

    fun openDeviceDetail(
        deviceAddress: String,
        timestamp: String
    )

    fun setOnLogEntryDialogCloseClicked(onClick: () -> Unit)
    fun showProductList(
        items: List<AnalyticsEvent>,
        onItemClicked: (String, Set<String>) -> Unit
    )

    fun openLogItemDetails(
        deviceState: String,
        isSelected: String,
    )

    fun showReadingStep(
        manufacturerName: String,
        deviceType: String,
        position: String,
        canScanAnother: Int
    )

    fun showAttribution(text: String)
    fun showFillFromMealPlanButton()

    fun showErrorMessage()
    fun showReadingGroup(
        title: String
    )

    fun openQuestionnaire(
        title: String
    )

    fun onDeviceFound()
    fun showSaveMealPlanButton()
    fun onDeviceReset()
    fun showDeviceDialog(
        name: String
    )

    fun showSaveLoading(
        enabled: Boolean
    )


    /**
     * selectCallback reports a String together with a map from String keys to sets of Strings.
     */
    fun showReferenceItems(
        categories: List<MealPlanOccasionItem>,
        selectCallback: (String, Map<String, Set<String>>) -> Unit
    )

    fun showOccasions(
        stepIndex: Int
    )

    fun openMealPlanDialog(
        deviceType: String,
        manufacturer: String,
        model: String
    )

    fun showTimePicker(
        deviceState: LocalDate
    )

    fun setLoading()
    fun setScanning(
        isScanning: Boolean
    )

    fun onDeviceReady()

}
