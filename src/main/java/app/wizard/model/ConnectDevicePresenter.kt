/*
 * Runs the device-connection screen: it shows a grouped list of connectable devices, then guides
 * the user through a wizard of pages for the tapped manufacturer and device type, ending in a BLE
 * pairing, an OAuth sign-in or a barcode-linked LTE map. attach loads the supported BLE types,
 * fetches the user's devices and rebuilds every wizard with the view's current Bluetooth and
 * location-permission state. rebuildDeviceList turns the fetched data into rows, and onItemClicked
 * turns a tapped row into a wizard or a direct OAuth start. The shown page is the one at
 * selectedIndex in currentFlow, read through itemAt; showStep sets it, and the forward, back and
 * done handlers move it while skipping hidden pages. LTE connections post the barcode, then a
 * one-second tick chain counts down and polls the stored map until it reports connected or time
 * runs out.
 */
package app.wizard.model

import app.ui.list.ItemBinder
import app.api.toErrorResponse
import app.ble.BleDeviceType
import app.ble.DeviceTypeRegistry
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnter
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.integrator.OauthStartRequest
import com.melmenex.myhealth.models.integrator.ltemaps.BodyTraceMapPost
import com.melmenex.myhealth.models.integrator.ltemaps.SmartMeterMapPost
import com.melmenex.myhealth.models.showboat.Device
import com.melmenex.myhealth.models.showboat.OAuthDeviceInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatMinutesAsClock
import com.melmenex.myhealth.util.launchWithSelf
import com.centivo.participant.R
import app.connection.ConnectionItem
import app.connection.DeviceTypeItem
import app.data.DataManager
import app.devices.buildSectionedItems
import app.devices.mergeAdjacentDevices
import devices.DeviceType
import devices.DeviceTypeRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import permissions.PermissionStatus
import app.prefs.Feature
import app.prefs.FeatureChecker

/**
 * Presenter that both supplies the grouped device list (getTypeCount, getItemCount and the bind
 * methods) and runs the setup wizard. The wizard position is the pair currentFlow plus
 * selectedIndex, and every forward, back, done and help action reads the current page through
 * itemAt. buildWizardFlows must have run, which attach does, before any wizard lookup can succeed.
 */
class ConnectDevicePresenter(
    private val buildInfo: BuildInfo,
    private val features: FeatureChecker,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) :
    BasePresenter<ConnectDeviceView>(dataManager, i18n, dispatcher, Page.AvailableDevices),
    ConnectDeviceContract {
    /**
     * Seconds left in the countdown. showStep resets it to 90 when a connecting page opens, and
     * each timer tick decrements it once, so the failure screen appears on the tick that takes it
     * below zero.
     */
    private var timerSeconds = 90
    /**
     * Source of supported BLE device types. It is also searched by manufacturer and type for
     * OAuthAndBleItem rows, and by advertised device name in onError.
     */
    private val deviceRepository = DeviceTypeRegistry()
    /**
     * Localized label and icon lookup by device type string. rebuildDeviceList treats a result
     * equal to DeviceType.getEmpty() as no label and uses the health-app label instead.
     */
    private val deviceLabels = DeviceTypeRepository(i18n)
    /**
     * Client for the OAuth start call and for creating and reading the LTE barcode maps.
     */
    private val api = dataManager.sessionStore.integratorApi
    /**
     * Client used only by fetchDevices to load the user's devices.
     */
    private val deviceService = dataManager.sessionStore.showboatApi

    /**
     * Set when onDisconnect arrives while no view is attached. attach clears it and replays
     * onDisconnect after the wizards are rebuilt, so the step advance is not lost.
     */
    private var pendingAttach = false
    /**
     * Id of the map created by the last LTE connect that was not yet connected.
     * submitStoredConnection does nothing while it is empty.
     */
    private var connectionId = ""
    /**
     * Devices returned by fetchDevices. attach fetches only while this list is empty, so a failed
     * fetch, or one that returned no devices, is tried again on the next attach.
     */
    private var devices = listOf<Device>()
    /**
     * BLE types listed as rows when the Bluetooth feature is on; attach fills it once.
     */
    private var nearbyDevices = listOf<BleDeviceType>()
    /**
     * True while a connecting page's countdown should keep ticking. It is cleared when showStep
     * opens any other page or when onError matches a known device.
     */
    private var countdownActive = false
    /**
     * True after an LTE map was created but not yet connected. It keeps the timer ticking even off
     * connecting pages, and makes each tick poll the map, until a poll reports connected.
     */
    private var waitingForDevice = false
    /**
     * Barcode that was typed, scanned or picked. The LTE connect calls send it, and onResume
     * checks its length on manual-entry pages.
     */
    private var barcodeInput = ""
    /**
     * Stays true until fetchDevices succeeds; getItemViewTypeAt returns 0 for every row while it
     * is true.
     */
    private var loading = true
    /**
     * Index of the shown page within currentFlow.pages. A value of -1 means no page, so itemAt
     * returns null and advanceToNextStep starts its search at index 0.
     */
    private var selectedIndex = -1
    /**
     * Row the user last tapped. showStep reads its name on isConnected pages, and onResume's open
     * action needs it to be an OAuthItem.
     */
    private var selectedItem: ConnectionItem? = null
    /**
     * Rows shown until rebuildDeviceList replaces them: the subtitle text group, then one type
     * group of three default BleItem rows with a blank name.
     */
    private var items = listOf<DeviceTypeItem>(
        DeviceTypeItem.Text(localize(R.string.connectDeviceSubtitle)),
        DeviceTypeItem.Type(
            items = arrayListOf(
                ConnectionItem.BleItem(),
                ConnectionItem.BleItem(),
                ConnectionItem.BleItem(),
            ),
            name = "         ",
        )
    )
    /**
     * Every wizard built by buildWizardFlows. It is empty until the first attach, so before then
     * findWizardFlow finds nothing and selectWizardFlow uses fallbackFlow.
     */
    private val wizardFlows = ArrayList<Wizard>()
    /**
     * Wizard being shown, or null while the device list is shown. buildWizardFlows swaps it for
     * the rebuilt wizard with the same manufacturer and type.
     */
    private var currentFlow: Wizard? = null
    /**
     * Generic BLE wizard used when no defined wizard matches the tapped manufacturer and type.
     */
    private var fallbackFlow = Wizard()
    /**
     * Kept as fields so attach and onResume can compare the current page with these exact pages.
     * buildWizardFlows replaces both on every attach.
     */
    private var enableLocationStep = WizardPage(Page.WizardEnableLocation)
    private var enableLocationSettingsStep = WizardPage(Page.WizardEnableLocationSettings)

    /**
     * Constants shared by the LTE connection paths and by the error messages of the map polls.
     */
    companion object {
        private val bodyTraceLabelArgs = mapOf("manufacturer" to "BodyTrace")
        private val smartMeterLabelArgs = mapOf("manufacturer" to "Smart Meter")

        // Manufacturers whose wizards connect by posting a barcode map in connectLteDevice, rather
        // than through BLE or OAuth.
        private val supportedManufacturers = listOf("BodyTrace", "Smart Meter")

        // True when the wizard's manufacturer is in supportedManufacturers; connectLteDevice does
        // nothing for any other wizard.
        fun Wizard.isLteFlow(): Boolean = manufacturer in supportedManufacturers
    }

    /**
     * Handles a tap on a device row. groupPosition indexes items and childPosition the rows inside
     * that group; taps in a text group are ignored. The row is stored in selectedItem before
     * dispatch, so later pages can read it.
     */
    override fun onItemClicked(groupPosition: Int, childPosition: Int) {
        val item = items[groupPosition]
        if (item is DeviceTypeItem.Type) {
            selectedItem = item.items[childPosition]
            // BLE rows always open a wizard, falling back to the generic one. OAuth rows open a
            // wizard only when one is defined, and otherwise start OAuth. LTE rows open their
            // wizard.
            when (val selected = selectedItem) {
                is ConnectionItem.OAuthItem -> openFlowOrConnect(selected.manufacturer, selected.type, selected.oauthName)
                is ConnectionItem.BleItem -> startWizard(selected.manufacturer, selected.type)
                is ConnectionItem.LteItem -> {
                    // Same view preparation as startWizard, written inline for LTE rows; the LTE
                    // wizard's pages then drive the barcode and map steps.
                    view?.showLoading6()
                    view?.showIdle()
                    selectWizardFlow(selected.type, selected.manufacturer)
                }
                is ConnectionItem.OAuthAndBleItem -> {
                    // Looks up the BLE type of the row so that its official device names can be
                    // shown before choosing between the BLE and OAuth routes.
                    val type = deviceRepository.findByManufacturerAndType(selected.manufacturer, selected.type)
                    if (type.officialDeviceNames.isNotEmpty()) {
                        // The callback chooses the route: granted runs the BLE wizard, while
                        // refused forces the OAuth path even when a wizard exists for this
                        // manufacturer and type.
                        view?.confirmPermissions(type.officialDeviceNames) { granted ->
                            if (granted) {
                                startWizard(selected.manufacturer, selected.type)
                            } else {
                                openFlowOrConnect(selected.manufacturer, selected.type, selected.oauthName, forceConnect = true)
                            }
                        }
                    } else {
                        // With no device names to confirm, the row behaves like a plain OAuth row.
                        openFlowOrConnect(selected.manufacturer, selected.type, selected.oauthName)
                    }
                }
                null -> Unit
            }
        }
    }

    /**
     * Moves the wizard one visible page forward. Without an attached view the advance is deferred
     * through pendingAttach, and attach replays it once the wizard has been rebuilt.
     */
    override fun onDisconnect() {
        if (isAttached()) {
            advanceToNextStep()
        } else {
            pendingAttach = true
        }
    }

    /**
     * Opens the wizard for the given manufacturer and type, with fallbackFlow when none matches.
     * The first parameter is passed on as the manufacturer.
     */
    private fun startWizard(deviceName: String, deviceType: String) {
        view?.showLoading6()
        view?.showIdle()
        selectWizardFlow(deviceType, deviceName)
    }

    /**
     * Chooses between a wizard and a direct OAuth start: a defined wizard wins unless forceConnect
     * is set. findWizardFlow does not search fallbackFlow, so an OAuth row without a wizard starts
     * OAuth instead of showing the generic BLE pages.
     */
    private fun openFlowOrConnect(
        manufacturer: String,
        deviceType: String,
        oauthName: String,
        forceConnect: Boolean = false,
    ) {
        if (!forceConnect && findWizardFlow(deviceType, manufacturer) != null) {
            view?.showLoading6()
            view?.showIdle()
            selectWizardFlow(deviceType, manufacturer)
        } else {
            // connectOauth suspends, so it runs in a coroutine; its result reaches the view
            // through showToast or showConnectionFailed.
            launchWithSelf { connectOauth(oauthName) }
        }
    }

    /**
     * Stores the chosen barcode and passes an empty string to showLink, the same call that
     * validateManualBarcode uses for its length errors.
     */
    override fun onDeviceSelected(value: String) {
        barcodeInput = value
        view?.showLink("")
    }

    /**
     * Opens the support dialog. The subject is the current page's moreHelpSubject, else the
     * wizard's help subject, else null when no wizard is open.
     */
    override fun onDone() {
        val step = itemAt(selectedIndex)
        val subject = step?.moreHelpSubject ?: currentFlow?.moreHelpSubject
        view?.showFeedbackDialog(
            title = localize(R.string.supportRequestTitle),
            extra = localize(R.string.supportRequestAdditionalInformation),
            subject = subject,
            sentMessage = localize(R.string.supportRequestSubmitted),
            submitAlways = true,
        )
    }

    /**
     * Builds a BLE row whose label and icon come from the type lookup; the caller supplies the
     * logo, taken from a fetched device of the same manufacturer.
     */
    private fun toBluetoothItem(device: BleDeviceType, logoUrl: String?): ConnectionItem.BleItem {
        val label = deviceLabels.findByType(device.type)
        return ConnectionItem.BleItem(
            icon = label.icon,
            logoUrl = logoUrl,
            manufacturer = device.manufacturer,
            isDevice = true,
            type = device.type,
            name = label.name,
            typeName = label.name,
        )
    }

    /**
     * Dismissing a row has no effect on this list.
     */
    override fun onItemDismissed(groupPosition: Int, childPosition: Int) {
    }

    /**
     * No row can be moved.
     */
    override fun canMoveItem(typeIndex: Int, itemIndex: Int): Boolean = false

    /**
     * Returns false for every row.
     */
    fun isItemSelected(groupPosition: Int, childPosition: Int): Boolean = false

    /**
     * Child count of a group: the row count of a type group, and 0 for the text group.
     */
    override fun getItemCount(groupPosition: Int): Int =
        (items[groupPosition] as? DeviceTypeItem.Type)?.items?.size ?: 0

    /**
     * Stores the value as barcodeInput and moves forward, so that a following connect page sends
     * it.
     */
    override fun onOauthItemClicked(value: String) {
        barcodeInput = value
        advanceToNextStep()
    }

    /**
     * Rebuilds items from nearbyDevices and devices. BLE rows come first, and only with the
     * Bluetooth feature on; then one row for each fetched device that has OAuth info; finally
     * buildSectionedItems and mergeAdjacentDevices arrange the rows into groups.
     */
    private fun rebuildDeviceList() {
        // The subtitle text group stays at index 0, which matches the text case in getTypeIndex.
        val newItems = mutableListOf<DeviceTypeItem>(DeviceTypeItem.Text(localize(R.string.connectDeviceSubtitle)))
        val typeItems = mutableListOf<ConnectionItem>()

        if (features.isEnabled(Feature.BLUETOOTH)) {
            typeItems.addAll(nearbyDevices.map { device ->
                val item = devices.firstOrNull { it.manufacturer == device.manufacturer }
                toBluetoothItem(device, item?.oauthInfo?.logoUrlPng)
            })
        }

        // Health-app label, used both as the fallback label for unknown types and as the section
        // name given to buildSectionedItems.
        val healthAppType = deviceLabels.findByType("health-app")
        typeItems.addAll(devices.mapNotNull { device ->
            val oauth = device.oauthInfo ?: return@mapNotNull null
            // An unknown type, whose lookup equals DeviceType.getEmpty(), is shown with the
            // health-app label and icon.
            val label = deviceLabels.findByType(device.type).takeUnless { it == DeviceType.getEmpty() } ?: healthAppType
            // A device becomes an LTE row when its OAuth name is one of the two names also sent to
            // getDevices and its type is not health-app. Example: OAuth name smartmeter with type
            // scale gives an LteItem, while the same name with type health-app gives an OAuthItem.
            if (oauth.name in listOf("bodytrace", "smartmeter") && device.type != "health-app") {
                toLteDeviceItem(device, label)
            } else {
                toOauthDeviceItem(device, oauth, label)
            }
        })

        // buildSectionedItems groups the rows; mergeAdjacentDevices then changes newItems in place
        // before the list is published to items.
        newItems += buildSectionedItems(typeItems, healthAppType.name)
        mergeAdjacentDevices(newItems)
        items = newItems
        view?.showWaiting()
    }

    /**
     * LTE row: manufacturer and type come from the device, name and icon from the label, and the
     * logo from the device's OAuth info.
     */
    private fun toLteDeviceItem(device: Device, type: DeviceType) =
        ConnectionItem.LteItem(
            icon = type.icon,
            logoUrl = device.oauthInfo?.logoUrlPng,
            manufacturer = device.manufacturer,
            isDevice = true,
            type = device.type,
            name = type.name,
            typeName = type.name,
        )

    /**
     * OAuth row carrying the OAuth name that connectOauth later sends, plus the display text of
     * the device's error state, if it has one.
     */
    private fun toOauthDeviceItem(device: Device, oauth: OAuthDeviceInfo, type: DeviceType) =
        ConnectionItem.OAuthItem(
            icon = type.icon,
            error = oauth.errorState?.display,
            logoUrl = oauth.logoUrlPng,
            oauthName = oauth.name,
            manufacturer = device.manufacturer,
            type = device.type,
            name = type.name,
            typeName = type.name,
        )

    /**
     * Rebuilds every wizard and fallbackFlow with freshly localized text and the view's current
     * Bluetooth and permission state, then points currentFlow at the rebuilt wizard with the same
     * manufacturer and type. Because it runs on each attach, the visibility of the enable pages
     * follows any change made while the view was away.
     */
    private fun buildWizardFlows(view: ConnectDeviceView) {
        // Read before wizardFlows is cleared, because the match at the end needs the old wizard's
        // manufacturer and type.
        val manufacturer = currentFlow?.manufacturer
        val deviceType = currentFlow?.type
        val appLabelArgs = mapOf("app" to localize(R.string.app_name))
        // Visible only with the Bluetooth feature on and Bluetooth turned off; forward and back
        // navigation skip hidden pages.
        val enableBluetooth = WizardPage(
            Page.WizardEnableBluetooth,
            "lottie-enable-bluetooth.json",
            isVisible = features.isEnabled(Feature.BLUETOOTH) && !view.isBluetoothEnabled(),
            moreHelpSubject = localize(R.string.bleWizardEnableBluetoothHelpMessage),
            nextButtonLabel = localize(R.string.bleWizardEnableBluetoothNextButton),
            progress = 15,
            subtitle = localize(R.string.bleWizardEnableBluetoothSubtitle),
            step1 = localize(R.string.bleWizardEnableBluetoothStep1),
            step2 = localize(R.string.bleWizardEnableBluetoothStep2),
            step3 = localize(R.string.bleWizardEnableBluetoothStep3, appLabelArgs),
            title = localize(R.string.bleWizardEnableBluetoothTitle),
        )
        // Permission status read from the view's device property; it decides which of the two
        // location pages is visible.
        val permissionStatus = view.device
        // Assigned to the field instead of a local so that attach and onResume can identify this
        // page by comparison. It is visible when permission was never asked or was denied.
        enableLocationStep = WizardPage(
            Page.WizardEnableLocation,
            "lottie-enable-location.json",
            isVisible = permissionStatus in listOf(PermissionStatus.NEVER_ASKED, PermissionStatus.DENIED),
            moreHelpSubject = localize(R.string.bleWizardEnableLocationHelpMessage),
            nextButtonLabel = localize(R.string.bleWizardEnableLocationNextButton),
            progress = 15,
            step1 = localize(R.string.bleWizardEnableLocationStep1),
            title = localize(R.string.bleWizardEnableLocationTitle),
        )
        // Visible only when permission is denied permanently; attach moves past it once a rebuild
        // finds it hidden.
        enableLocationSettingsStep = WizardPage(
            Page.WizardEnableLocationSettings,
            "lottie-enable-location-settings.json",
            isVisible = permissionStatus == PermissionStatus.DENIED_ALWAYS,
            moreHelpSubject = localize(R.string.bleWizardEnableLocationHelpMessage),
            nextButtonLabel = localize(R.string.bleWizardEnableLocationSettingsNextButton),
            progress = 15,
            step1 = localize(R.string.bleWizardEnableLocationSettingsStep1),
            title = localize(R.string.bleWizardEnableLocationTitle),
        )
        // Prepended only to the BLE wizards; OAuth and LTE wizards begin with their own pages.
        // Every BLE wizard shares these same three page objects.
        val bluetoothSteps = listOf(enableBluetooth, enableLocationStep, enableLocationSettingsStep)

        // Clearing first keeps one wizard per manufacturer and type across repeated attaches.
        // findWizardFlow returns the first match, and each pair below is added once.
        wizardFlows.clear()
        // BLE cuff wizard with a follow-up reading page. Its connected page's doneMeans of next
        // makes onStop advance to that reading page, whose doneMeans sends onStop to
        // showOauthLoading.
        wizardFlows.add(Wizard("Indie Health", "blood-pressure-cuff", bluetoothSteps + listOf(
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-bp-insert-batteries.json",
                moreHelpSubject = localize(R.string.bleWizardBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.bleWizardBpCuffInsertBatteriesNextButton),
                progress = 33,
                step1 = localize(R.string.bleWizardBpCuffInsertBatteriesStep1),
                step2 = localize(R.string.bleWizardBpCuffInsertBatteriesStep2),
                title = localize(R.string.bleWizardBpCuffInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardTakeReading,
                "lottie-indie-bp-put-on-cuff.json",
                moreHelpSubject = localize(R.string.bleWizardBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.bleWizardBpCuffPutOnNextButton),
                progress = 66,
                step1 = localize(R.string.bleWizardBpCuffPutOnStep1),
                step2 = localize(R.string.bleWizardBpCuffPutOnStep2),
                step3 = localize(R.string.bleWizardBpCuffPutOnStep3),
                title = localize(R.string.bleWizardBpCuffPutOnTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-indie-bp-connecting.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.bleWizardBpCuffConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.bleWizardBpCuffConnectedDoneButton),
                doneMeans = "next",
                title = localize(R.string.bleWizardBpCuffConnectedTitle),
            ),
            WizardPage(
                Page.WizardTakeReading,
                "lottie-indie-bp-second-reading.json",
                doneButtonLabel = localize(R.string.bleWizardBpCuffSecondReadingDoneButton),
                doneMeans = "dorreZa",
                moreHelpSubject = localize(R.string.bleWizardBpCuffHelpMessage),
                step1 = localize(R.string.bleWizardBpCuffSecondReadingStep1),
                title = localize(R.string.bleWizardBpCuffSecondReadingTitle),
            ),
        ), localize(R.string.bleWizardBpCuffHelpMessage)))

        // Shorter cuff wizard. Its connected page's doneMeans of done matches neither onStop case,
        // so the view closes there.
        wizardFlows.add(Wizard("Omron", "blood-pressure-cuff", bluetoothSteps + listOf(
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-omron-bp-7250-insert-batteries.json",
                moreHelpSubject = localize(R.string.bleWizardBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.bleWizardOmronBpCuff7250InsertBatteriesNextButton),
                progress = 66,
                step1 = localize(R.string.bleWizardOmronBpCuff7250InsertBatteriesStep1),
                step2 = localize(R.string.bleWizardOmronBpCuff7250InsertBatteriesStep2),
                step3 = localize(R.string.bleWizardOmronBpCuff7250InsertBatteriesStep3),
                title = localize(R.string.bleWizardOmronBpCuff7250InsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-omron-bp-7250-connecting.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.bleWizardBpCuffConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.bleWizardBpCuffConnectedDoneButton),
                doneMeans = "done",
                title = localize(R.string.bleWizardBpCuffConnectedTitle),
            ),
        ), localize(R.string.bleWizardBpCuffHelpMessage)))

        // Thermometer wizard that ends like the first cuff wizard: the connected page advances to
        // a follow-up reading page.
        wizardFlows.add(Wizard("Indie Health", "thermometer", bluetoothSteps + listOf(
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-thermometer-insert-batteries.json",
                moreHelpSubject = localize(R.string.bleWizardThermHelpMessage),
                nextButtonLabel = localize(R.string.bleWizardThermInsertBatteriesNextButton),
                progress = 66,
                step1 = localize(R.string.bleWizardThermInsertBatteriesStep1),
                step2 = localize(R.string.bleWizardThermInsertBatteriesStep2),
                step3 = localize(R.string.bleWizardThermInsertBatteriesStep3App, appLabelArgs),
                title = localize(R.string.bleWizardThermInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-connecting.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.bleWizardThermConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.bleWizardThermConnectedDoneButton),
                doneMeans = "next",
                title = localize(R.string.bleWizardThermConnectedTitle),
            ),
            WizardPage(
                Page.WizardTakeReading,
                "lottie-indie-bp-second-reading.json",
                doneButtonLabel = localize(R.string.bleWizardThermSecondReadingDoneButton),
                doneMeans = "dorreZa",
                moreHelpSubject = localize(R.string.bleWizardThermHelpMessage),
                step1 = localize(R.string.bleWizardThermSecondReadingStep1),
                title = localize(R.string.bleWizardThermSecondReadingTitle),
            ),
        ), localize(R.string.bleWizardThermHelpMessage)))

        // BLE scale wizard whose connected page sets no doneMeans, so onStop closes the view
        // there.
        wizardFlows.add(Wizard("Indie Health", "scale", bluetoothSteps + listOf(
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-scale-insert-batteries.json",
                moreHelpSubject = localize(R.string.bleWizardScaleHelpMessage),
                nextButtonLabel = localize(R.string.bleWizardScaleInsertBatteriesNextButton),
                progress = 66,
                step1 = localize(R.string.bleWizardScaleInsertBatteriesStep1),
                step2 = localize(R.string.bleWizardScaleInsertBatteriesStep2),
                step3 = localize(R.string.bleWizardScaleInsertBatteriesStep3),
                title = localize(R.string.bleWizardScaleInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-indie-scale-connecting.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.bleWizardScaleConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.bleWizardScaleConnectedDoneButton),
                title = localize(R.string.bleWizardScaleConnectedTitle),
            ),
        ), localize(R.string.bleWizardScaleHelpMessage)))

        // Glucose meter wizard with prepare, connecting and connected pages after the shared BLE
        // pages.
        wizardFlows.add(Wizard("Contour Next One", "glucose-meter", bluetoothSteps + listOf(
            WizardPage(
                Page.WizardPrepareDevice,
                "lottie-contour-glucometer-setup.json",
                moreHelpSubject = localize(R.string.bleWizardBgHelpMessage),
                nextButtonLabel = localize(R.string.bleWizardBgTurnOnConnectButton),
                progress = 66,
                step1 = localize(R.string.bleWizardBgTurnOnStep1),
                step2 = localize(R.string.bleWizardBgTurnOnStep2, appLabelArgs),
                title = localize(R.string.bleWizardBgTurnOnTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-contour-glucometer-connecting.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.bleWizardBgConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.bleWizardBgConnectedDoneButton),
                title = localize(R.string.bleWizardConnectedTitle),
            ),
        ), localize(R.string.bleWizardBgHelpMessage)))

        // Health-app wizard without BLE pages. The sign-in page has no nextMeans, so onResume just
        // advances; the disclaimer's open action starts OAuth for the tapped OAuth row.
        wizardFlows.add(Wizard("Fitbit", "health-app", listOf(
            WizardPage(
                Page.WizardSignIn,
                "lottie-fitbit-login.json",
                moreHelpSubject = localize(R.string.fitbitWizardHelpMessage),
                nextButtonLabel = localize(R.string.fitbitWizardLogInNextButton),
                progress = 33,
                step1 = localize(R.string.fitbitWizardLogInStep1),
                step2 = localize(R.string.fitbitWizardLogInStep2),
                title = localize(R.string.fitbitWizardLogInTitle, appLabelArgs),
            ),
            WizardPage(
                Page.WizardDisclaimer,
                nextButtonLabel = localize(R.string.fitbitWizardDisclaimerNextButton),
                nextMeans = "open",
                progress = 66,
                subtitle = localize(R.string.fitbitWizardDisclaimerText),
                title = localize(R.string.fitbitWizardDisclaimerTitle),
            ),
        ), localize(R.string.fitbitWizardHelpMessage)))

        // Single-page health-app wizard whose next action starts OAuth right away.
        wizardFlows.add(Wizard("Garmin", "health-app", listOf(
            WizardPage(
                Page.WizardSignIn,
                "lottie-garmin-login.json",
                moreHelpSubject = localize(R.string.garminWizardHelpMessage),
                nextButtonLabel = localize(R.string.garminWizardLogInNextButton),
                nextMeans = "open",
                progress = 33,
                step1 = localize(R.string.garminWizardLogInStep1),
                step2 = localize(R.string.garminWizardLogInStep2, appLabelArgs),
                title = localize(R.string.garminWizardLogInTitle, appLabelArgs),
            ),
        ), localize(R.string.garminWizardHelpMessage)))

        // LTE scale wizard. The scan page passes a length to setProgress, the scan-complete page
        // advances, and the insert-batteries page's connect action posts the barcode map. A
        // connecting page then comes before an isConnected page that shows the tapped row's name.
        wizardFlows.add(Wizard("BodyTrace", "scale", listOf(
            WizardPage(
                Page.WizardScan,
                "lottie-body-trace-scan.json",
                moreHelpSubject = localize(R.string.lteWizardBodyTraceScaleHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardScaleScanBarcodeNextButton),
                nextMeans = "scan",
                progress = 25,
                step1 = localize(R.string.lteWizardBodyTraceScaleScanBarcodeStep1),
                step2 = localize(R.string.lteWizardBodyTraceScaleScanBarcodeStep2),
                step3 = localize(R.string.lteWizardBodyTraceScaleScanBarcodeStep3),
                title = localize(R.string.lteWizardScaleScanBarcodeTitle),
            ),
            WizardPage(
                Page.WizardScanComplete,
                "lottie-success.json",
                moreHelpSubject = localize(R.string.lteWizardBodyTraceScaleHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardBodyTraceScaleBarcodeScannedNextButton),
                progress = 33,
                title = localize(R.string.lteWizardScaleBarcodeScannedTitle),
            ),
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-scale-insert-batteries.json",
                moreHelpSubject = localize(R.string.lteWizardBodyTraceScaleHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardBodyTraceScaleInsertBatteriesNextButton),
                nextMeans = "connect",
                progress = 66,
                step1 = localize(R.string.lteWizardBodyTraceScaleInsertBatteriesStep1),
                step2 = localize(R.string.lteWizardBodyTraceScaleInsertBatteriesStep2),
                title = localize(R.string.lteWizardBodyTraceScaleInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-scale-connecting-generic.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.lteWizardScaleConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.lteWizardScaleConnectedDoneButton),
                isConnected = true,
                title = localize(R.string.lteWizardScaleConnectedTitle),
            ),
        ), localize(R.string.lteWizardBodyTraceScaleHelpMessage)))

        // LTE cuff wizard with the same page order. Its connecting page sets no isConnecting, so
        // showStep starts no countdown there; only a response that is not yet connected starts it.
        wizardFlows.add(Wizard("BodyTrace", "blood-pressure-cuff", listOf(
            WizardPage(
                Page.WizardScan,
                "lottie-body-trace-scan.json",
                moreHelpSubject = localize(R.string.lteWizardBodyTraceBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardBpCuffScanBarcodeNextButton),
                nextMeans = "scan",
                progress = 25,
                step1 = localize(R.string.lteWizardBodyTraceBpCuffScanBarcodeStep1),
                step2 = localize(R.string.lteWizardBodyTraceBpCuffScanBarcodeStep2),
                step3 = localize(R.string.lteWizardBodyTraceBpCuffScanBarcodeStep3),
                title = localize(R.string.lteWizardBpCuffScanBarcodeTitle),
            ),
            WizardPage(
                Page.WizardScanComplete,
                "lottie-success.json",
                moreHelpSubject = localize(R.string.lteWizardBodyTraceBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardBodyTraceBpCuffBarcodeScannedNextButton),
                progress = 33,
                title = localize(R.string.lteWizardBodyTraceBpCuffBarcodeScannedTitle),
            ),
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-scale-insert-batteries.json",
                moreHelpSubject = localize(R.string.lteWizardBodyTraceBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardBodyTraceBpCuffInsertBatteriesNextButton),
                nextMeans = "connect",
                progress = 66,
                step1 = localize(R.string.lteWizardBodyTraceBpCuffInsertBatteriesStep1),
                step2 = localize(R.string.lteWizardBodyTraceBpCuffInsertBatteriesStep2),
                title = localize(R.string.lteWizardBodyTraceBpCuffInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-scale-connecting-generic.json",
                progress = 100,
                title = localize(R.string.lteWizardBpCuffConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.lteWizardBpCuffConnectedDoneButton),
                isConnected = true,
                title = localize(R.string.lteWizardBpCuffConnectedTitle),
            ),
        ), localize(R.string.lteWizardBodyTraceBpCuffHelpMessage)))

        // BLE pulse oximeter wizard. Its connecting page also has a help subject, but for
        // connecting pages showStep calls hideMoreHelp after the help check.
        wizardFlows.add(Wizard("Indie Health", "pulse-oximeter", bluetoothSteps + listOf(
            WizardPage(
                Page.WizardPrepareDevice,
                "lottie-indie-pulse-ox-2.json",
                moreHelpSubject = localize(R.string.bleWizardIndiePulseOxHelpMessage),
                nextButtonLabel = localize(R.string.bleWizardIndiePulseOxNextButton),
                progress = 66,
                step1 = localize(R.string.bleWizardIndiePulseOxStep1),
                step2 = localize(R.string.bleWizardIndiePulseOxStep2, appLabelArgs),
                title = localize(R.string.bleWizardIndiePulseOxTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-connecting.json",
                isConnecting = true,
                moreHelpSubject = localize(R.string.bleWizardIndiePulseOxHelpMessage),
                progress = 100,
                title = localize(R.string.bleWizardIndiePulseOxConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.bleWizardIndiePulseOxConnectedDoneButton),
                title = localize(R.string.bleWizardConnectedTitle),
            ),
        ), localize(R.string.bleWizardIndiePulseOxHelpMessage)))

        // Second BLE scale wizard with insert-batteries, connecting and connected pages after the
        // shared BLE pages.
        wizardFlows.add(Wizard("Omron", "scale", bluetoothSteps + listOf(
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-scale-insert-batteries.json",
                moreHelpSubject = localize(R.string.bleWizardScaleHelpMessage),
                nextButtonLabel = localize(R.string.bleWizardScaleInsertBatteriesNextButton),
                progress = 66,
                step1 = localize(R.string.bleWizardOmronScaleInsertBatteriesStep1),
                step2 = localize(R.string.bleWizardOmronScaleInsertBatteriesStep2),
                step3 = localize(R.string.bleWizardOmronScaleInsertBatteriesStep3),
                title = localize(R.string.bleWizardOmronScaleInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-connecting.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.bleWizardScaleConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.bleWizardScaleConnectedDoneButton),
                title = localize(R.string.bleWizardScaleConnectedTitle),
            ),
        ), localize(R.string.bleWizardScaleHelpMessage)))

        // LTE scale wizard for the second LTE manufacturer. Insert batteries comes first, and its
        // next action falls through to a plain advance; then scan, then the connect action on the
        // scan-complete page.
        wizardFlows.add(Wizard("Smart Meter", "scale", listOf(
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-scale-insert-batteries.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterScaleHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardScaleInsertBatteriesNextButton),
                nextMeans = "next",
                progress = 25,
                step1 = localize(R.string.lteWizardSmartMeterScaleInsertBatteriesStep1),
                step2 = localize(R.string.lteWizardSmartMeterScaleInsertBatteriesStep2),
                title = localize(R.string.lteWizardScaleInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardScan,
                "lottie-body-trace-scan.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterScaleHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardScaleScanBarcodeNextButton),
                nextMeans = "scan",
                progress = 50,
                step1 = localize(R.string.lteWizardSmartMeterScaleScanBarcodeStep1),
                step2 = localize(R.string.lteWizardSmartMeterScaleScanBarcodeStep2),
                step3 = localize(R.string.lteWizardSmartMeterScaleScanBarcodeStep3),
                title = localize(R.string.lteWizardScaleScanBarcodeTitle),
            ),
            WizardPage(
                Page.WizardScanComplete,
                "lottie-success.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterScaleHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardSmartMeterScaleBarcodeScannedNextButton),
                nextMeans = "connect",
                progress = 75,
                title = localize(R.string.lteWizardScaleBarcodeScannedTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-scale-connecting-generic.json",
                progress = 100,
                title = localize(R.string.lteWizardScaleConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.lteWizardScaleConnectedDoneButton),
                isConnected = true,
                title = localize(R.string.lteWizardScaleConnectedTitle),
            ),
        ), localize(R.string.lteWizardSmartMeterScaleHelpMessage)))

        // LTE cuff wizard with the same page order as the LTE scale wizard above.
        wizardFlows.add(Wizard("Smart Meter", "blood-pressure-cuff", listOf(
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-bp-insert-batteries.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardBpCuffInsertBatteriesNextButton),
                nextMeans = "next",
                progress = 25,
                step1 = localize(R.string.lteWizardSmartMeterBpCuffInsertBatteriesStep1),
                step2 = localize(R.string.lteWizardSmartMeterBpCuffInsertBatteriesStep2),
                title = localize(R.string.lteWizardBpCuffInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardScan,
                "lottie-body-trace-scan.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardBpCuffScanBarcodeNextButton),
                nextMeans = "scan",
                progress = 50,
                step1 = localize(R.string.lteWizardSmartMeterBpCuffScanBarcodeStep1),
                step2 = localize(R.string.lteWizardSmartMeterBpCuffScanBarcodeStep2),
                step3 = localize(R.string.lteWizardSmartMeterBpCuffScanBarcodeStep3),
                title = localize(R.string.lteWizardBpCuffScanBarcodeTitle),
            ),
            WizardPage(
                Page.WizardScanComplete,
                "lottie-success.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterBpCuffHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardSmartMeterBpCuffBarcodeScannedNextButton),
                nextMeans = "connect",
                progress = 75,
                title = localize(R.string.lteWizardBpCuffScanBarcodeTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-scale-connecting-generic.json",
                progress = 100,
                title = localize(R.string.lteWizardBpCuffConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.lteWizardBpCuffConnectedDoneButton),
                isConnected = true,
                title = localize(R.string.lteWizardBpCuffConnectedTitle),
            ),
        ), localize(R.string.lteWizardSmartMeterBpCuffHelpMessage)))

        // LTE pulse oximeter wizard, again in the same page order.
        wizardFlows.add(Wizard("Smart Meter", "pulse-oximeter", listOf(
            WizardPage(
                Page.WizardInsertBatteries,
                "lottie-indie-pulse-ox-2.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterPulseOxHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardPulseOxInsertBatteriesNextButton),
                nextMeans = "next",
                progress = 25,
                step1 = localize(R.string.lteWizardSmartMeterPulseOxInsertBatteriesStep1),
                step2 = localize(R.string.lteWizardSmartMeterPulseOxInsertBatteriesStep2),
                title = localize(R.string.lteWizardPulseOxInsertBatteriesTitle),
            ),
            WizardPage(
                Page.WizardScan,
                "lottie-body-trace-scan.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterPulseOxHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardPulseOxScanBarcodeNextButton),
                nextMeans = "scan",
                progress = 50,
                step1 = localize(R.string.lteWizardSmartMeterPulseOxScanBarcodeStep1),
                step2 = localize(R.string.lteWizardSmartMeterPulseOxScanBarcodeStep2),
                step3 = localize(R.string.lteWizardSmartMeterPulseOxScanBarcodeStep3),
                title = localize(R.string.lteWizardPulseOxScanBarcodeTitle),
            ),
            WizardPage(
                Page.WizardScanComplete,
                "lottie-success.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterPulseOxHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardSmartMeterPulseOxBarcodeScannedNextButton),
                nextMeans = "connect",
                progress = 75,
                title = localize(R.string.lteWizardPulseOxScanBarcodeTitle),
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-scale-connecting-generic.json",
                progress = 100,
                title = localize(R.string.lteWizardPulseOxConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.lteWizardPulseOxConnectedDoneButton),
                isConnected = true,
                title = localize(R.string.lteWizardPulseOxConnectedTitle),
            ),
        ), localize(R.string.lteWizardSmartMeterPulseOxHelpMessage)))

        // LTE glucose wizard that uses typed entry instead of scanning. manualEnter advances to
        // the entry page, and that page's connect action first checks that the barcode is 7 to 8
        // characters long.
        wizardFlows.add(Wizard("Smart Meter", "glucose-meter", listOf(
            WizardPage(
                Page.WizardPrepareDevice,
                "lottie-contour-glucometer-setup.json",
                moreHelpSubject = localize(R.string.lteWizardSmartMeterBgHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardBgPrepareDeviceNextButton),
                nextMeans = "manualEnter",
                progress = 33,
                step1 = localize(R.string.lteWizardSmartMeterBgPrepareDeviceStep1),
                step2 = localize(R.string.lteWizardSmartMeterBgPrepareDeviceStep2),
                title = localize(R.string.lteWizardBgPrepareDeviceTitle),
            ),
            WizardPage(
                Page.WizardEnterBarcode,
                moreHelpSubject = localize(R.string.lteWizardSmartMeterBgHelpMessage),
                nextButtonLabel = localize(R.string.lteWizardSmartMeterBgBarcodeScannedNextButton),
                nextMeans = "connect",
                progress = 66,
                title = localize(R.string.lteWizardSmartMeterBgEnterBarcodeTitle),
                requiredBarcodeLength = 7,
                maxBarcodeLength = 8,
                barcodeTitle = localize(R.string.lteWizardSmartMeterBgEnterIdBarcodeInputTitle),
                barcodeHint = localize(R.string.lteWizardSmartMeterBgEnterIdBarcodeInputHint),
                isManualBarcodeEntry = true,
            ),
            WizardPage(
                Page.WizardConnecting,
                "lottie-connecting.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.lteWizardBgConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.lteWizardBgConnectedDoneButton),
                isConnected = true,
                title = localize(R.string.lteWizardBgConnectedTitle),
            ),
        ), localize(R.string.lteWizardSmartMeterBgHelpMessage)))

        // Generic BLE wizard. It is not added to wizardFlows, so findWizardFlow never returns it;
        // only selectWizardFlow falls back to it.
        fallbackFlow = Wizard("", "", bluetoothSteps + listOf(
            WizardPage(
                Page.WizardConnecting,
                "lottie-connecting.json",
                isConnecting = true,
                progress = 100,
                title = localize(R.string.bleWizardConnectingTitle),
            ),
            WizardPage(
                Page.WizardConnected,
                "lottie-success.json",
                doneButtonLabel = localize(R.string.bleWizardConnectedDoneButton),
                title = localize(R.string.bleWizardConnectedTitle),
            ),
        ), localize(R.string.bleWizardHelpMessage))

        // fallbackFlow is appended so that a wizard running on it is found again. When currentFlow
        // is null, both values are null, nothing matches and currentFlow stays null.
        currentFlow = (wizardFlows + fallbackFlow).firstOrNull {
            it.manufacturer == manufacturer && it.type == deviceType
        }
    }

    /**
     * Acts on the current page's done button. With no page shown, itemAt returns null and the view
     * closes.
     */
    override fun onStop() {
        // "next" advances, "dorreZa" shows the finished screen, and anything else, null
        // included, closes the view.
        when (itemAt(selectedIndex)?.doneMeans) {
            "next" -> advanceToNextStep()
            "dorreZa" -> view?.showOauthLoading()
            else -> view?.close()
        }
    }

    /**
     * The order matters: load BLE types and devices once, note whether the location-settings page
     * was showing before buildWizardFlows replaces it, rebuild the wizards, and only then replay a
     * deferred onDisconnect so that it advances inside the rebuilt wizard.
     */
    override fun attach(view: ConnectDeviceView) {
        super.attach(view)
        // Filled only once; later attaches keep the first list.
        if (features.isEnabled(Feature.BLUETOOTH) && nearbyDevices.isEmpty()) {
            nearbyDevices = deviceRepository.getSupportedTypes()
        }
        if (devices.isEmpty()) {
            // Until this finishes, the list shows the initial rows with loading still true.
            launch { fetchDevices() }
        }
        // Must be computed before buildWizardFlows, because that method assigns a new page to
        // enableLocationSettingsStep.
        val returnedFromLocationSettings = itemAt(selectedIndex) == enableLocationSettingsStep
        buildWizardFlows(view)
        // If the settings page was showing and the rebuilt one is hidden, the wizard moves past
        // it.
        if (returnedFromLocationSettings && !enableLocationSettingsStep.isVisible) {
            advanceToNextStep()
        }
        // The flag is cleared before the replay, so onDisconnect, now seeing an attached view,
        // advances instead of deferring again.
        if (pendingAttach) {
            pendingAttach = false
            onDisconnect()
        }
    }

    /**
     * Starts the barcode-map request, and only for LTE wizards. The request runs in a coroutine,
     * so in onResume the following advanceToNextStep shows the next page before the response
     * arrives.
     */
    private fun connectLteDevice() {
        if (currentFlow?.isLteFlow() == true) {
            view?.dismissDialog()
            // A manufacturer outside these two branches starts nothing; isLteFlow already limits
            // the value to supportedManufacturers.
            when (currentFlow?.manufacturer) {
                "BodyTrace" -> launchWithSelf { connectBodyTraceScale() }
                "Smart Meter" -> launchWithSelf { connectSmartMeterDevice() }
            }
        }
    }

    /**
     * Posts the barcode and the user id as a map record. A response that is already connected
     * advances the wizard. Otherwise the map id is stored and the countdown starts, and each tick
     * then polls the map through submitStoredConnection.
     */
    private suspend fun connectBodyTraceScale() {
        val barcode = barcodeInput
        val individualId = prefs.individualId
        val request = PostRequest(
            PostRecord(
                "bodytrace-maps",
                BodyTraceMapPost(
                    barcode,
                    individualId = individualId,
                ),
            ),
        )
        // runCatching turns a failed request into the onFailure branch instead of ending the
        // coroutine with an exception.
        runCatching {
            api.createBodyTraceMap(request).await()
        }.onSuccess { response ->
            if (response.data.attributes.connected) {
                advanceToNextStep()
            } else {
                // Stored for polling; waitingForDevice keeps the timer ticking even on pages where
                // countdownActive is false.
                connectionId = response.data.id
                waitingForDevice = true
                view?.dismissDialog()
                // The countdown continues from the current timerSeconds, which is not reset here.
                startCountdown()
            }
        }.onFailure { error ->
            recordEvent(ApiError(error))
            // Only an error with code DuplicateIMEIError gets a specific localized message; any
            // other failure passes null to showConnectionFailed.
            val lteError = error.toErrorResponse()?.errors?.firstOrNull { it.code == "DuplicateIMEIError" }
                ?.let { localize(R.string.lteWizardDuplicateIMEIError) }
            showConnectionFailed(lteError)
        }
    }

    /**
     * Same flow as connectBodyTraceScale with a different record type, and the request also
     * carries a device type converted from the wizard's type.
     */
    private suspend fun connectSmartMeterDevice() {
        val barcode = barcodeInput
        // With no wizard open, null is passed to the converter.
        val smartMeterType = SmartMeterMapPost.DeviceType.deviceModelTypeToSmartMeterDeviceType(currentFlow?.type)
        val individualId = prefs.individualId
        val request = PostRequest(
            PostRecord(
                "smartmeter-maps",
                SmartMeterMapPost(barcode, smartMeterType, individualId),
            ),
        )
        runCatching {
            api.createSmartMeterMap(request).await()
        }.onSuccess { response ->
            if (response.data.attributes.connected) {
                advanceToNextStep()
            } else {
                connectionId = response.data.id
                waitingForDevice = true
                view?.dismissDialog()
                startCountdown()
            }
        }.onFailure { error ->
            recordEvent(ApiError(error))
            val lteError = error.toErrorResponse()?.errors?.firstOrNull { it.code == "DuplicateIMEIError" }
                ?.let { localize(R.string.lteWizardDuplicateIMEIError) }
            showConnectionFailed(lteError)
        }
    }

    /**
     * Asks the server to start OAuth for the given OAuth name and gives a return address on the
     * chosen host. On success the returned OAuth URL is recorded as a Web page visit and handed to
     * showToast; a failure records the error and shows the failure screen.
     */
    private suspend fun connectOauth(oauthName: String) {
        val individualId = prefs.individualId
        // The host is one of two localized string resources, picked by prefs.isCicdBaseUrl with
        // the build's debug flag.
        val host = localize(if (prefs.isCicdBaseUrl(buildInfo.isDebug)) R.string.cicd_host else R.string.prod_host)
        val request = OauthStartRequest(oauthName, "https://$host/devices")
        runCatching {
            api.startOauth(individualId, request).await()
        }.onSuccess { response ->
            val url = response.oauthUrl
            recordEvent(PageEnter(Page.Web, data = url))
            view?.showToast(url)
        }.onFailure { error ->
            recordEvent(ApiError(error))
            showConnectionFailed()
        }
    }

    /**
     * Fills the failure screen with a fixed series of view calls, with error as the text given to
     * showDeviceName. When a wizard is open, it also records a WizardConnectionFailed visit tagged
     * manufacturer:type.
     */
    private fun showConnectionFailed(error: String? = null) {
        currentFlow?.let { flow ->
            recordEvent(PageEnter(Page.WizardConnectionFailed, data = "${flow.manufacturer}:${flow.type}"))
        }
        view?.showDevices()
        view?.setTitle(localize(R.string.bleWizardFailedTitle))
        view?.hideAnimation()
        view?.showWizardPages()
        view?.hideSubtitle()
        view?.hideMessage()
        view?.showDeviceName(error)
        view?.showReady()
        view?.showSuccess()
        view?.showMessage(localize(R.string.bleWizardFailedDoneButton))
    }

    /**
     * Sets currentFlow, then shows the page at selectedIndex if there is one, else the first
     * visible page. If every page is hidden, nothing is shown.
     */
    private fun selectWizardFlow(deviceType: String, manufacturer: String) {
        val flow = findWizardFlow(deviceType, manufacturer) ?: fallbackFlow
        currentFlow = flow
        // selectedIndex is -1 on first entry and after onConnect leaves the wizard, so itemAt
        // gives null and the first visible page is chosen. Example: with Bluetooth on and a
        // permission status other than the three checked, the shared pages are hidden and a BLE
        // wizard opens at index 3.
        val selectedStep = itemAt(selectedIndex) ?: flow.pages.firstOrNull { it.isVisible } ?: return
        showStep(selectedStep)
    }

    /**
     * Renders one page and makes it current. Each optional field picks one of two view calls, so
     * every part of the screen is set again on each page change; connecting pages also start the
     * countdown.
     */
    private fun showStep(item: WizardPage) {
        // indexOf finds the first equal page, so a shared BLE page maps to its index within
        // currentFlow; 0 is used only when no wizard is open.
        selectedIndex = currentFlow?.pages?.indexOf(item) ?: 0
        currentFlow?.let { flow ->
            recordEvent(PageEnter(item.analyticsPage, data = "${flow.manufacturer}:${flow.type}"))
        }
        view?.showCancelled()
        view?.hideErrorMessage()
        // Pages that set progress pass it to showStep; pages without it call showDevices instead.
        if (item.progress != null) {
            view?.showStep(item.progress)
        } else {
            view?.showDevices()
        }
        view?.setTitle(item.title)
        if (item.animationFileName != null) {
            view?.showWarning(item.animationFileName)
        } else {
            view?.hideAnimation()
        }
        if (item.subtitle != null) {
            view?.showErrorMessage(item.subtitle)
        } else {
            view?.hideSubtitle()
        }
        if (item.step1 != null) {
            view?.showSteps(item.step1, item.step2, item.step3, item.step4, item.step5)
        } else {
            view?.hideMessage()
        }
        if (item.moreHelpSubject != null) {
            view?.showReady()
        } else {
            view?.hideMoreHelp()
        }
        if (item.nextButtonLabel != null) {
            view?.showAuthUrl(item.nextButtonLabel)
        } else {
            view?.showSuccess()
        }
        if (item.doneButtonLabel != null) {
            view?.showMessage(item.doneButtonLabel)
        } else {
            view?.showSyncing()
        }
        // Only an LTE row supplies the name and manufacturer for a connected page; for any other
        // row this branch shows nothing.
        if (item.isConnected) {
            (selectedItem as? ConnectionItem.LteItem)?.let { view?.showConnected(it.name, it.manufacturer) }
        } else {
            view?.showRestart()
        }
        // Connecting pages reset the countdown to 90 seconds and start it; onError, or opening
        // another page, clears countdownActive.
        if (item.isConnecting) {
            countdownActive = true
            timerSeconds = 90
            view?.hideMoreHelp()
            view?.dismissDialog()
            view?.showFinished()
            startCountdown()
        } else {
            // After a page change, the next tick returns early unless a map poll is still pending.
            countdownActive = false
        }
        // Manual-entry pages pass their input title and hint to showPair.
        if (item.isManualBarcodeEntry) {
            view?.showPair(item.barcodeTitle, item.barcodeHint)
        } else {
            view?.showTimeout()
        }
    }

    /**
     * First wizard in wizardFlows with this type and manufacturer, or null; fallbackFlow is not
     * searched.
     */
    private fun findWizardFlow(deviceType: String, manufacturer: String): Wizard? =
        wizardFlows.firstOrNull { it.type == deviceType && it.manufacturer == manufacturer }

    /**
     * Shows the remaining time and schedules one tick after 1000 ms; each tick ends by calling
     * startCountdown again. Example: starting from 90, ticks bring it down to 0, and the 91st tick
     * takes it to -1 and shows the failure screen.
     */
    private fun startCountdown() {
        view?.showErrorMessage(formatMinutesAsClock(timerSeconds))
        view?.startTimer(1000) {
            // A tick ends the chain when neither a connecting page nor a map poll needs it.
            if (!countdownActive && !waitingForDevice) return@startTimer
            // The decrement happens before the check, so the failure appears one tick after the
            // display reached zero.
            if (--timerSeconds < 0) {
                showConnectionFailed()
                return@startTimer
            }
            if (waitingForDevice) {
                // Each tick while waiting launches one poll of the stored map.
                submitStoredConnection()
            }
            startCountdown()
        }
    }

    /**
     * Shows the next visible page after selectedIndex, skipping hidden ones; past the last page
     * nothing changes. Example: from -1 with pages 0 to 2 hidden, the loop stops at 3 and shows
     * page 3.
     */
    private fun advanceToNextStep() {
        var nextIndex = selectedIndex + 1
        val steps = currentFlow?.pages ?: emptyList()
        // The size check ends the loop past the last page, where itemAt returns null and no page
        // is shown.
        while (nextIndex < steps.size && steps.getOrNull(nextIndex)?.isVisible == false) {
            nextIndex++
        }
        itemAt(nextIndex)?.let(::showStep)
    }

    /**
     * Closes the view without recording an event.
     */
    override fun onRetry() {
        view?.close()
    }

    /**
     * Back navigation: records a Back tap on the current page, then shows the nearest earlier
     * visible page, or leaves the wizard when none is left. Example: at index 3 with pages 0 to 2
     * hidden, previousIndex falls to -1 and the list comes back.
     */
    override fun onConnect() {
        itemAt(selectedIndex)?.let { recordEvent(ButtonTap(Button.Back, page = it.analyticsPage)) }
        var previousIndex = selectedIndex - 1
        while (previousIndex >= 0 && itemAt(previousIndex)?.isVisible == false) {
            previousIndex--
        }
        if (previousIndex < 0) {
            // Resetting these makes itemAt return null and lets the next selectWizardFlow start at
            // the first visible page.
            currentFlow = null
            selectedIndex = -1
            selectedItem = null
            view?.hideWizard()
            view?.showEmpty()
        } else {
            itemAt(previousIndex)?.let(::showStep)
        }
    }

    /**
     * Records a Close tap on the current page, or on the presenter's own page when no wizard is
     * open, then closes the view.
     */
    override fun onPoll() {
        recordEvent(ButtonTap(Button.Close, page = itemAt(selectedIndex)?.analyticsPage ?: page))
        view?.close()
    }

    /**
     * Cancel has no effect.
     */
    override fun onCancel() {}

    /**
     * Reacts to a BLE device name. A name whose lookup equals BleDeviceType.getEmpty() is ignored.
     * A match stops the countdown, and if a connecting page is shown, the page after it is shown
     * with the device's label and manufacturer.
     */
    override fun onError(name: String) {
        val deviceType = deviceRepository.findByDeviceName(name)
        if (deviceType == BleDeviceType.getEmpty()) {
            return
        }
        countdownActive = false
        view?.showPermissionRequest()
        view?.showDisconnected()
        if (itemAt(selectedIndex)?.isConnecting == true) {
            // The page after the connecting page is shown directly, without skipping hidden pages;
            // if there is none, nothing changes.
            itemAt(selectedIndex + 1)?.let {
                showStep(it)
                val deviceTypeLabel = deviceLabels.findByType(deviceType.type)
                view?.showConnected(deviceTypeLabel.name, deviceType.manufacturer)
            }
        }
    }

    /**
     * view is read after super.detach, so these calls run only if it is still set at that point.
     */
    override fun detach() {
        super.detach()
        view?.showPermissionRequest()
        view?.showDisconnected()
    }

    /**
     * Starts one poll of the stored map for the wizard's manufacturer; with no stored map id there
     * is nothing to poll.
     */
    private fun submitStoredConnection() {
        if (connectionId.isEmpty()) {
            return
        }
        when (currentFlow?.manufacturer) {
            "BodyTrace" -> launchWithSelf { fetchBodyTraceMap() }
            "Smart Meter" -> launchWithSelf { fetchSmartMeterMap() }
        }
    }

    /**
     * Polls the map created by connectBodyTraceScale. Once it reports connected, polling stops
     * through waitingForDevice and the wizard advances. If it is not yet connected nothing changes
     * and the next tick polls again; an error shows a message but leaves waitingForDevice set, so
     * polling goes on.
     */
    private suspend fun fetchBodyTraceMap() {
        runCatching {
            api.getBodyTraceMap(connectionId).await()
        }.onSuccess { response ->
            if (response.data.attributes.connected) {
                waitingForDevice = false
                view?.showDisconnected()
                advanceToNextStep()
            }
        }.onFailure { error ->
            view?.showGenericError(localize(R.string.genericErrorContextLteMap, bodyTraceLabelArgs))
            recordEvent(ApiError(error))
        }
    }

    /**
     * Same polling as fetchBodyTraceMap, for the map created by connectSmartMeterDevice.
     */
    private suspend fun fetchSmartMeterMap() {
        runCatching {
            api.getSmartMeterMap(connectionId).await()
        }.onSuccess { response ->
            if (response.data.attributes.connected) {
                waitingForDevice = false
                view?.showDisconnected()
                advanceToNextStep()
            }
        }.onFailure { error ->
            view?.showGenericError(localize(R.string.genericErrorContextLteMap, smartMeterLabelArgs))
            recordEvent(ApiError(error))
        }
    }

    /**
     * Loads the user's devices, with the two LTE OAuth names passed in the request. Success ends
     * loading and rebuilds the rows. On failure, loading stays true and devices stays empty, so
     * the next attach fetches again.
     */
    private suspend fun fetchDevices() {
        runCatching {
            deviceService.getDevices(
                prefs.individualId,
                false,
                listOf("bodytrace", "smartmeter"),
            ).await()
        }.onSuccess { response ->
            loading = false
            // loading is already false here, so rows bound after the rebuild get view type 1.
            devices = response.data
            rebuildDeviceList()
            view?.showWaiting()
        }.onFailure { error ->
            view?.showGenericError(localize(R.string.genericErrorContextDevices))
            recordEvent(ApiError(error))
        }
    }

    /**
     * Page at index in the current wizard, or null when no wizard is open or the index is out of
     * range, -1 included.
     */
    private fun itemAt(index: Int): WizardPage? =
        currentFlow?.pages?.getOrNull(index)

    /**
     * Handles the next action of the shown page. The two location pages get their own view calls;
     * other pages act on nextMeans, and any value not listed, null included, just advances.
     */
    override fun onResume() {
        val item = itemAt(selectedIndex)
        if (item == enableLocationStep) {
            view?.showNoDevices()
        } else if (item == enableLocationSettingsStep) {
            view?.showPollTimeout()
        } else {
            when (item?.nextMeans) {
                "connect" -> {
                    // Manual-entry pages connect only when the barcode passes the length check. A
                    // failed check keeps the page and leaves the error from validateManualBarcode
                    // on screen.
                    if (item != null && item.isManualBarcodeEntry) {
                        // A missing bound falls back to requiredBarcodeLength. Example: the LTE
                        // glucose entry page has required 7 and max 8, so the allowed range is 7
                        // to 8.
                        val minimumLength = item.minBarcodeLength ?: item.requiredBarcodeLength
                        val maximumLength = item.maxBarcodeLength ?: item.requiredBarcodeLength
                        if (validateManualBarcode(barcodeInput, minimumLength, maximumLength)) {
                            // connectLteDevice only launches the request, so the wizard moves to
                            // the connecting page at once; the response later advances again or
                            // starts the countdown.
                            connectLteDevice()
                            advanceToNextStep()
                        }
                    } else {
                        connectLteDevice()
                        advanceToNextStep()
                    }
                }
                "open" -> {
                    // The open action needs the tapped row to be an OAuthItem; otherwise it
                    // returns without doing anything.
                    val oauthItem = selectedItem as? ConnectionItem.OAuthItem ?: return
                    launch { connectOauth(oauthItem.oauthName) }
                }
                "scan" -> {
                    // The value passed to setProgress depends only on the manufacturer: 5 for the
                    // one checked here and 21 for all others.
                    val barcodeLength = if (currentFlow?.manufacturer == "Smart Meter") 5 else 21
                    view?.setProgress(barcodeLength)
                }
                "manualEnter" -> advanceToNextStep()
                else -> advanceToNextStep()
            }
        }
    }

    /**
     * Returns true when the barcode length fits the bounds; otherwise it sends a localized error
     * to showLink and returns false. Null bounds are not checked. Example: bounds 7 and 8 with 6
     * characters give the range error, while bounds 5 and 5 with 4 characters give the
     * single-count error with count 5.
     */
    private fun validateManualBarcode(barcode: String, minimumLength: Int?, maximumLength: Int?): Boolean =
        when {
            minimumLength != null && maximumLength != null && barcode.length !in minimumLength..maximumLength -> {
                if (minimumLength == maximumLength) {
                    view?.showLink(
                        localize(
                            R.string.barcodeScannerManualInputError,
                            mapOf("count" to minimumLength.toString()),
                        ),
                    )
                } else {
                    view?.showLink(
                        localize(
                            R.string.barcodeScannerManualInputRangeError,
                            mapOf(
                                "min" to minimumLength.toString(),
                                "max" to maximumLength.toString(),
                            ),
                        ),
                    )
                }
                false
            }
            // Reached only when at least one bound is null, because the first branch covers the
            // case where both are set.
            minimumLength != null && barcode.length < minimumLength -> {
                view?.showLink(localize(R.string.barcodeScannerManualInputMinError, mapOf("min" to minimumLength.toString())))
                false
            }
            maximumLength != null && barcode.length > maximumLength -> {
                view?.showLink(localize(R.string.barcodeScannerManualInputMaxError, mapOf("max" to maximumLength.toString())))
                false
            }
            else -> true
        }

    /**
     * View type of a group: 1 for the subtitle text group, 0 for device type groups.
     */
    override fun getTypeIndex(groupPosition: Int): Int =
        if (items[groupPosition] is DeviceTypeItem.Text) 1 else 0

    // Device rows switch to their loaded layout once the device list has been fetched.
    override fun getItemViewTypeAt(groupPosition: Int, childPosition: Int): Int =
        if (!loading) 1 else 0

    /**
     * Number of groups, the text group included.
     */
    override fun getTypeCount(): Int =
        items.size

    /**
     * A group index out of range binds nothing.
     */
    override fun bindTypeItem(view: ItemBinder<DeviceTypeItem>, groupPosition: Int) {
        items.getOrNull(groupPosition)?.let { view.setItem(it) }
    }

    /**
     * Binds only rows of type groups; a text group or an index out of range binds nothing.
     */
    override fun bindDeviceItem(view: ItemBinder<ConnectionItem>, groupPosition: Int, childPosition: Int) {
        (items.getOrNull(groupPosition) as? DeviceTypeItem.Type)?.items?.getOrNull(childPosition)
            ?.let { view.setItem(it) }
    }

}
