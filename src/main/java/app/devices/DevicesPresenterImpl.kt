/*
 * Runs the connected-devices screen by merging Bluetooth pairs supplied by the view with devices
 * fetched from the server into one grouped list of rows, and answers the list adapter's count,
 * view-type, bind, move, swipe and click calls from that list. Attaching starts the server fetch
 * in a coroutine and, when the Bluetooth feature is on, loads the view's pairs and starts
 * scanning; detaching stops scanning. Each change to the source data rebuilds the rows with
 * buildItems and then calls showEmptyState and refreshList. Swiping an LTE row removes it from the
 * list at once and puts the old list back if the server removal fails.
 */
package app.devices

import app.api.IntegratorApi
import app.api.ShowboatApi
import app.ble.BleDevice
import app.ble.BleDeviceType
import app.connection.ConnectionItem
import app.connection.DeviceTypeItem
import app.data.DataManager
import app.prefs.Feature
import app.prefs.FeatureChecker
import app.time.Clock
import app.time.DateFormat
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.showboat.Device
import com.melmenex.myhealth.models.showboat.LteDeviceInfo
import com.melmenex.myhealth.models.showboat.OAuthDeviceInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.launchWithSelf
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import devices.DeviceType
import devices.DeviceTypeRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class DevicesPresenterImpl(
  private val features: FeatureChecker,
  private val localeInfo: LocaleInfo,
  private val tardis: Clock,
  dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) : BasePresenter<DevicesView>(dataManager, i18n, dispatcher, Page.ConnectedDevices), DevicesPresenter {

  /**
   * Both services are read from the session store once, when the presenter is constructed.
   */
  private val deviceService: ShowboatApi = dataManager.sessionStore.showboatApi
  private val removalService: IntegratorApi = dataManager.sessionStore.integratorApi

  /**
   * Stays true until the first successful fetch, so a failed fetch leaves getItemViewTypeAt
   * returning 0.
   */
  private var loading: Boolean = true
  /**
   * Server devices; replaced on a successful fetch, filtered when an LTE row is swiped, and
   * restored if that removal fails.
   */
  private var devices: List<Device> = emptyList()
  /**
   * Top-level rows: Type groups own child rows, while Text rows have none, so the adapter's
   * per-group calls treat them as empty.
   */
  private var items: List<DeviceTypeItem> = emptyList()

  /**
   * Also used to find the BleDevice behind a swiped Bluetooth row by its address.
   */
  private var bluetoothEntries: List<Pair<BleDevice, BleDeviceType>> = emptyList()
  private val connectionTypeResolver = DeviceTypeRepository(i18n)

  override fun attach(view: DevicesView) {
    super.attach(view)
    // The fetch is asynchronous, so the Bluetooth rows built below can appear before any server
    // rows.
    launch {
      fetchDevices()
    }
    if (features.isEnabled(Feature.BLUETOOTH)) {
      // Loads the pairs the view already holds before scanning starts.
      onDevicesLoaded()
      this.view?.startScanning()
    }
  }

  override fun detach() {
    if (features.isEnabled(Feature.BLUETOOTH)) view?.stopScanning()
    super.detach()
  }

  override fun onDevicesLoaded() {
    if (!features.isEnabled(Feature.BLUETOOTH)) return

    // Nothing changes if there is no view or it returns no pairs.
    val entries = view?.getDevicePairs() ?: return

    bluetoothEntries = entries
    buildItems()

    view?.showEmptyState(items.isEmpty())
    view?.refreshList()
  }

  override fun getItemCount(groupIndex: Int): Int {
    // Out-of-range indices and Text rows both count as 0 children.
    val group = items.getOrNull(groupIndex) as? DeviceTypeItem.Type ?: return 0
    return group.items.size
  }

  override fun getItemViewTypeAt(groupIndex: Int, itemIndex: Int): Int {
    // The indices are ignored: every row gets type 0 while loading and type 1 afterwards.
    return if (!loading) 1 else 0
  }

  override fun bindTypeItem(view: ItemBinder<DeviceTypeItem>, groupIndex: Int) {
    val item = items.getOrNull(groupIndex) ?: return
    view.setItem(item)
  }

  override fun bindDeviceItem(view: ItemBinder<ConnectionItem>, groupIndex: Int, itemIndex: Int) {
    val group = items.getOrNull(groupIndex) as? DeviceTypeItem.Type ?: return
    val item = group.items.getOrNull(itemIndex) ?: return
    view.setItem(item)
  }

  override fun getTypeCount() = items.size

  /**
   * Text rows map to 1; Type rows and out-of-range positions map to 0.
   */
  override fun getTypeIndex(position: Int): Int = if (items.getOrNull(position) is DeviceTypeItem.Text) 1 else 0

  override fun canMoveItem(groupIndex: Int, itemIndex: Int): Boolean {
    val group = items.getOrNull(groupIndex) as? DeviceTypeItem.Type ?: return false
    val item = group.items.getOrNull(itemIndex)
    // Only Bluetooth and LTE rows can be swiped; OAuth rows and missing rows return false.
    return item is ConnectionItem.BleItem || item is ConnectionItem.LteItem
  }

  override fun onItemDismissed(groupIndex: Int, itemIndex: Int) {
    val group = items.getOrNull(groupIndex) as? DeviceTypeItem.Type ?: return
    val item = group.items.getOrNull(itemIndex) ?: return
    when (item) {
      is ConnectionItem.BleItem -> {
        // A Bluetooth swipe does not change the list; it hands the matching device to the view,
        // and the event is recorded even when no address matches.
        val entry = bluetoothEntries.firstOrNull { it.first.address == item.address }
        if (entry != null) view?.connectDevice(entry.first)
        recordEvent(ButtonTap(Button.DeleteItem))
      }
      is ConnectionItem.LteItem -> {
        // Captured before the filter below so that the failure callback can put the full list
        // back.
        val oldDevices = devices
        // Removal runs in the background; the list is restored if it fails
        launchWithSelf {
          removeLteDevice(item) {
            devices = oldDevices
            buildItems()
            view?.showEmptyState(items.isEmpty())
            view?.refreshList()
          }
        }
        // Devices without LTE info are kept, because a null id never equals the row's id.
        devices = devices.filter { it.lteInfo?.id != item.id }
        buildItems()
        view?.showEmptyState(items.isEmpty())
        view?.refreshList()
        recordEvent(ButtonTap(Button.DeleteItem))
      }
      else -> {}
    }
  }

  override fun onItemClicked(groupIndex: Int, itemIndex: Int) {
    val group = items.getOrNull(groupIndex) as? DeviceTypeItem.Type ?: return
    // Only OAuth rows react to a click; the view receives the row's name.
    val item = group.items.getOrNull(itemIndex) as? ConnectionItem.OAuthItem ?: return
    view?.showDeviceType(item.name)
  }

  override fun onConnectNewClicked() {
    recordEvent(ButtonTap(Button.Connect))
    view?.showAddDeviceScreen()
  }

  /**
   * Bluetooth rows come first, then server devices in server order; the local list shadows the
   * field until it is sectioned and assigned at the end.
   */
  private fun buildItems() {
    val items = mutableListOf<ConnectionItem>()

    if (features.isEnabled(Feature.BLUETOOTH)) {
      for ((device, type) in bluetoothEntries) {
        val deviceType = connectionTypeResolver.findByType(type.type)
        // Bluetooth types the resolver does not know are left out.
        if (deviceType == DeviceType.getEmpty()) continue
        // The logo is taken from any server device whose manufacturer matches the Bluetooth type's
        // manufacturer.
        val logoUrl = devices.find { it.manufacturer == type.manufacturer }?.oauthInfo?.logoUrlPng
        items.add(createBluetoothItem(device, type, deviceType, logoUrl))
      }
    }

    // Serves as the fallback type for OAuth devices, and its name is passed to the section
    // builder.
    val healthAppType = connectionTypeResolver.findByType("health-app")
    for (device in devices) {
      val lteInfo = device.lteInfo
      // LTE info is checked first, so a device carrying both kinds of info becomes only an LTE
      // row, and an LTE device of unknown type is dropped rather than falling through to OAuth.
      if (lteInfo != null) {
        val deviceType = connectionTypeResolver.findByType(device.type)
        if (deviceType != DeviceType.getEmpty()) {
          items.add(createLteItem(device, lteInfo, deviceType))
        }
        continue
      }
      val oauthInfo = device.oauthInfo
      if (oauthInfo != null) {
        // Unlike LTE, an OAuth device of unknown type is kept under the health-app type.
        val deviceType = connectionTypeResolver
          .findByType(device.type)
          .takeUnless { it == DeviceType.getEmpty() }
          ?: healthAppType
        items.add(createOauthItem(device, oauthInfo, deviceType))
      }
    }

    this.items = buildSectionedItems(items, healthAppType.name)
  }

  private fun createBluetoothItem(
    device: BleDevice,
    type: BleDeviceType,
    deviceType: DeviceType,
    logoUrl: String?
  ): ConnectionItem.BleItem {
    val lastSyncLabel = localize(R.string.devicesConnectedLastSyncLabel)
    return ConnectionItem.BleItem(
      address = device.address,
      icon = deviceType.icon,
      lastSync = formatDate(device.lastData),
      lastSyncLabel = lastSyncLabel,
      logoUrl = logoUrl,
      name = type.manufacturer,
      type = deviceType.type,
      typeName = deviceType.name
    )
  }

  private fun createLteItem(
    device: Device,
    info: LteDeviceInfo,
    deviceType: DeviceType
  ): ConnectionItem.LteItem {
    val id = device.lteInfo?.id ?: ""
    // The logo comes from the OAuth info when the device also has it, otherwise it is null.
    val logoUrl = device.oauthInfo?.logoUrlPng
    val lastSync = formatOptionalTime(info.lastDataTime)
    val lastSyncLabel = localize(R.string.devicesConnectedLastSyncLabel)
    return ConnectionItem.LteItem(
      id = id,
      icon = deviceType.icon,
      lastSync = lastSync,
      lastSyncLabel = lastSyncLabel,
      logoUrl = logoUrl,
      name = device.manufacturer,
      type = deviceType.type,
      typeName = deviceType.name
    )
  }

  private fun createOauthItem(
    device: Device,
    info: OAuthDeviceInfo,
    deviceType: DeviceType
  ): ConnectionItem.OAuthItem {
    // Null when the device has no error state.
    val error = info.errorState?.display
    val lastSync = formatOptionalTime(info.lastCollectionTime)
    val lastSyncLabel = localize(R.string.devicesConnectedLastSyncLabel)
    return ConnectionItem.OAuthItem(
      name = info.name,
      logoUrl = info.logoUrlPng,
      manufacturer = device.manufacturer,
      type = deviceType.type,
      icon = deviceType.icon,
      lastSync = lastSync,
      lastSyncLabel = lastSyncLabel,
      error = error,
      typeName = deviceType.name
    )
  }

  /**
   * An empty value shows the not-available label; any other value must match the slash-separated
   * pattern, or parse throws and nothing here catches it.
   */
  private fun formatDate(s: String): String {
    return if (s.isEmpty()) localize(R.string.notAvailableAbbr) else {
      LocalDateTime
        .parse(s, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"))
        .formatDateTime(DateFormat.DatetimeMedium, localeInfo.instance)
    }
  }

  /**
   * A null input and a null parse result both fall through to the not-available label.
   */
  private fun formatOptionalTime(s: String?): String {
    return s
      ?.parseDateTimeInZoneOrNull(tardis)
      ?.formatDateTime(DateFormat.DatetimeMedium, localeInfo.instance)
      ?: localize(R.string.notAvailableAbbr)
  }

  private suspend fun fetchDevices() {
    val individualId = prefs.individualId
    val result = runCatching {
      // The request names the two LTE kinds so that those devices come back alongside the OAuth
      // ones.
      deviceService.getDevices(individualId, true, listOf("bodytrace", "smartmeter")).await()
    }
    // Only a successful fetch clears loading.
    result.onSuccess {
      loading = false
      devices = it.data
      buildItems()
      view?.showEmptyState(items.isEmpty())
      view?.refreshList()
    }
    // On failure the device list and loading flag stay as they were; the view shows an error and
    // the error is recorded.
    result.exceptionOrNull()?.let {
      view?.showGenericError(localize(R.string.genericErrorContextDevices))
      recordEvent(ApiError(it))
    }
  }

  /**
   * onRemoved restores the earlier list and runs only when removal fails, before the error is
   * shown.
   */
  private suspend fun removeLteDevice(item: ConnectionItem.LteItem, onRemoved: () -> Unit) {
    val result = runCatching {
      // An LTE row's name is its manufacturer, so only these two can be removed; any other
      // fails and the row is restored.
      when (item.name) {
        "BodyTrace" -> removalService.deleteBodyTraceMap(item.id).await()
        "Smart Meter" -> removalService.deleteSmartMeterMap(item.id).await()
        else -> throw Throwable("Unsupported device ${item.type}")
      }
    }
    result.exceptionOrNull()?.let {
      onRemoved()
      view?.showGenericError(localize(R.string.genericErrorContextDevices))
      recordEvent(ApiError(it))
    }
  }
}
