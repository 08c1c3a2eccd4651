package app.ble

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.ParcelUuid
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.room.Room
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.ble.AppDatabase
import com.centivo.participant.R
import app.data.DataManager
import logging.Logger
import model.EmptyBody
import app.prefs.PrefKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lint's missing-permission check is off for the whole class, so no method here checks Bluetooth
 * or location permissions; they have to be granted before scanning or connecting.
 */
@SuppressLint("MissingPermission")
class BluetoothHandler(
    val activity: BaseActivity,
    var presenter: BasePresenter<*>,
    val dataManager: DataManager

) {

    /**
     * Opens the Room database file ble_device.db that stores the saved devices, and applies
     * migration2To3 when upgrading; each handler instance builds its own database object.
     */
    var database: AppDatabase = Room.databaseBuilder(activity, AppDatabase::class.java, "ble_device.db")
        .addMigrations(migration2To3).build()
        private set
    /**
     * The ViewModel is scoped to the activity, so its device list outlives this handler and is
     * shared with anything else that asks the same activity's provider for DeviceListViewModel.
     */
    var viewModel = ViewModelProvider(activity).get(DeviceListViewModel::class.java)
        private set

    /**
     * Resolved on first use and null on hardware without Bluetooth; in that case startScan2 and
     * syncAutoConnections return early, and stopScan2 skips stopping the scanner.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    /**
     * Builds a modal dialog on the activity, so it has to run on the UI thread; here it is only
     * reached from startScan2 through checkAdapterAndLocation.
     */
    private fun showWarning(message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Warning")
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, which -> dismissWarning(dialog, which) }
        builder.create().show()
    }

    /**
     * The dialog closes by itself when OK is pressed; this handler adds no behaviour of its own.
     */
    private fun dismissWarning(dialog: DialogInterface, which: Int) {   }

    /**
     * Prefixes the message with the calling thread's id, so thread 2 logging "x" gives "2:x". The
     * entry is sent to the profile only when a debugger id is stored and the debugger scopes
     * include "bluetooth".
     */
    fun debug(message: String, body: EmptyBody? = null) {
        val entry = "${Thread.currentThread().id}:$message"
        Logger.log("MELMENEX_BLE: $entry")
        val debuggerId = dataManager.nutritionService.getString(PrefKey.DEBUGGER_ID, "")
        val scopes = dataManager.nutritionService.getStringList(PrefKey.DEBUGGER_SCOPES)
        if (debuggerId.isNotEmpty() && scopes.contains("bluetooth")) {
            presenter.launch {
                dataManager.updateProfileAsync("bluetooth", entry, body)
            }
        }
    }

    /**
     * Returns false only when the adapter is switched off. Disabled location services just trigger
     * a warning, and the caller still goes on to scan.
     */
    private fun checkAdapterAndLocation(adapter: BluetoothAdapter ):Boolean {
        if (!adapter.isEnabled) {
            // Make sure bluetooth is enabled.
            showWarning(activity.localize(R.string.bleEnablePower))
            return false
        }

        // Warn when neither location provider is enabled; scanning still goes on.
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
            !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        ) {
            showWarning(activity.localize(R.string.bleLocationDisabled))
        }

        return true
    }

    val broadcastManager = LocalBroadcastManager.getInstance(activity)

    /**
     * Callbacks for devices seen in the current scan, keyed by address. The map is cleared at each
     * scan start, and bondStateReceiver reads it to connect once bonding completes.
     */
    private val scannedDevices = HashMap<String, GattCallback>()
    /**
     * Auto-connected GATT links by address. autoConnect adds to it, syncAutoConnections and
     * disconnectAll remove from it, and isConnected reads it.
     */
    private val connectedGatts = HashMap<String, ConnectedDeviceHolder>()

    /**
     * Non-null exactly while a scan started by startScan2 is running. autoConnect returns
     * immediately in that state.
     */
    private var scanCallback: ScanCallback? = null

    /**
     * An empty list is set first so observers never get null, and then the saved devices replace
     * it. The query runs on the IO dispatcher, and the result is assigned back in the presenter's
     * coroutine context.
     */
    init {
        viewModel.devices.value = ArrayList()
        presenter.launch {
            val query = async(Dispatchers.IO) {
                database.bleDao.loadAll()
            }
            viewModel.devices.value = ArrayList(query.await())
        }
    }

    /**
     * Each scan advertisement has to carry at least one of these services to be reported.
     */
    companion object {
        private val bloodPressureService = GattUuids.shortToUuid("1810")
        private val glucoseService = GattUuids.shortToUuid("1808")
        private val customService = GattUuids.shortToUuid("fff0")
        private val pulseOximeterService = GattUuids.shortToUuid("1822")
        private val healthThermometerService = GattUuids.shortToUuid("1809")
        private val weightScaleService = GattUuids.shortToUuid("181D")

    }

    /**
     * Reloads saved devices off the main thread and then runs callback. The callback reads
     * viewModel.devices, so it sees the fresh list only if updateDeviceList's runOnUiThread has
     * already run, which happens when this coroutine is on the UI thread.
     */
    private fun refreshDeviceList(callback: () -> Unit) {
        presenter.launch {
            val bleDao = database.bleDao
            val bleDevices =  withContext(Dispatchers.IO) {
                bleDao.loadAll()
            }
            updateDeviceList(ArrayList(bleDevices))
            callback()
        }
    }

    /**
     * Connects only to devices that are saved in the database and not already in connectedGatts.
     * If the list value is null, the saved-device check is skipped.
     */
    fun autoConnect( callback: GattCallback) {
        val device = callback.device
        if ( scanCallback != null)
            return

        refreshDeviceList {
            val bleDevices = viewModel.devices.value
            if ( bleDevices != null) {
                debug("autoConnectDevice: bleDevices count: " + bleDevices.size)
                if (! bleDevices.any { it.address == device.address} )
                    return@refreshDeviceList
            }
            activity.runOnUiThread {
                // This is checked again on the UI thread, after the asynchronous reload, so two
                // overlapping calls for one address open only one link.
                if (connectedGatts.containsKey(device.address))
                    return@runOnUiThread
                debug("autoConnectDevice: Connecting to ${device.name} ${device.address}")
                // With autoConnect set to true, Android keeps the request pending and connects
                // whenever the device comes into range, rather than failing when it is absent.
                val gatt =
                    device.connectGatt(activity, true, callback, BluetoothDevice.TRANSPORT_LE)
                if (gatt != null) {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER)
                    connectedGatts[device.address] = ConnectedDeviceHolder(gatt, callback)
                }
            }
        }
    }

    /**
     * Makes connectedGatts match the saved list. For example, with A and B saved and A and C
     * connected, C is closed and B gets a new auto-connection whose index is B's sequence.
     */
    fun syncAutoConnections() {
        refreshDeviceList {
            val bleDevices = viewModel.devices.value
            val addresses = bleDevices?.associateBy({it.address}, {it})
            if (addresses != null) {
                // The keys are copied first because entries are removed inside the loop.
                val connAddresses = connectedGatts.keys.toList()
                for (connAddress in connAddresses) {
                    if (!addresses.containsKey(connAddress)) {
                        debug("connect: Disconnecting from ${connAddress}")
                        val gattHolder = connectedGatts.remove(connAddress)
                        gattHolder?.gatt?.close()
                    }
                }
                // Links for removed devices are closed even when Bluetooth is off, but new
                // connections are only started when the adapter is on.
                val adapter = bluetoothAdapter
                if (adapter == null || !adapter.isEnabled)
                    return@refreshDeviceList
                for (bleDevice in addresses.values) {
                    val device = adapter.getRemoteDevice(bleDevice.address)
                    if (connectedGatts.containsKey(device.address))
                        continue
                    autoConnect(
                        GattCallback(handler = this, device = device, connectionIndex = bleDevice.sequence)
                    )
                }
            }
        }
    }

    /**
     * Closes every link without calling disconnect first and then empties the map, so isConnected
     * returns false for every device afterwards.
     */
    fun disconnectAll() {
        for (holder in connectedGatts.values) {
            val device = holder.gatt.device
            debug("disconnect: Disconnecting from ${device.name}-${device.address}")
            holder.gatt.close()
        }
        connectedGatts.clear()
    }

    fun isConnected(device: BluetoothDevice) = connectedGatts.containsKey(device.address)

    /**
     * Sent only inside the app through LocalBroadcastManager. SERIES_TYPES is added only when the
     * list is not empty, so ["a","b"] becomes "a,b".
     */
    fun broadcastRecord(series: ArrayList<String>, deviceName: String) {
        val intent = Intent("BluetoothRecord")
        intent.putExtra("NAME", deviceName)
        if (!series.isEmpty()) {
            intent.putExtra("SERIES_TYPES", series.joinToString(","))
        }
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * The delete and the reload happen in one IO block, so the list that is posted already leaves
     * the device out. Every link is then dropped, and only the devices still saved are
     * reconnected.
     */
    fun removeDevice(device: BleDevice) {
        debug("removeDevice: ${device.type}-${device.address}")
        presenter.launch {
            val bleDevices = withContext(Dispatchers.IO)  {
                val bleDao = database.bleDao
                bleDao.delete(device)
                bleDao.loadAll()
            }
            updateDeviceList(ArrayList(bleDevices))
            disconnectAll()
            syncAutoConnections()
            // A failed remote delete is ignored; the local removal stands either way.
            runCatching {
                dataManager.sessionStore.integratorApi.deleteDevice(device.address).await()
            }
        }
    }

    /**
     * Returns true only if the address had an entry from the current scan.
     */
    fun removeScannedDevice(address: String): Boolean {
        return scannedDevices.remove(address) != null
    }

    /**
     * Does nothing while a scan is already running. The receiver is registered before scanning
     * starts, so bonds begun in handleScannedDevice are seen when they complete.
     */
    fun startScan2() {
        if (scanCallback != null) {
            return
        }
        scannedDevices.clear()

        val adapter = bluetoothAdapter ?: return
        if (!checkAdapterAndLocation(adapter))
            return
        activity.registerReceiver(bondStateReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
        scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val device = result.device
                val address = device.address.toString()
                // Results are moved to the UI thread so that scannedDevices is read and written on
                // the same thread as bondStateReceiver, which runs on the main thread.
                activity.runOnUiThread {
                    handleScannedDevice(scannedDevices, address, this@BluetoothHandler, device)
                }
            }
        }
        debug("startScan: Starting")
        val bloodPressureFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(bloodPressureService))
            .build()
        val glucoseFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(glucoseService))
            .build()
        val customServiceFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(customService))
            .build()
        val pulseOximeterServiceFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(pulseOximeterService))
            .build()
        val healthThermometerFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(healthThermometerService))
            .build()
        val weightScaleFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(weightScaleService))
            .build()
        // A result is reported when it matches any one of these filters.
        val scanFilters: List<ScanFilter> = listOf(
            bloodPressureFilter,
            glucoseFilter,
            customServiceFilter,
            pulseOximeterServiceFilter,
            healthThermometerFilter,
            weightScaleFilter
        )
        val settings = ScanSettings.Builder()
            .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
            .build()
        adapter.bluetoothLeScanner.startScan(scanFilters, settings, scanCallback)
    }

    /**
     * When a device reaches BOND_BONDED, connects it directly if the current scan recorded it.
     * Other bond states, and devices this scan did not record, are only logged or skipped.
     */
    private val bondStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            if (device != null) {
                // Falls back to -1 when the extra is missing, so that case never counts as bonded.
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
                Logger.log("MELMENEX_BLE: bondStateReceiver:onReceive: state:$state")
                if (state == BluetoothDevice.BOND_BONDED) {
                    val callback = scannedDevices.get(device.address)
                    if ( callback != null) {
                        device.connectGatt(activity, false, callback)
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless a scan is running. The scanner is stopped only while Bluetooth is on,
     * but the receiver is always unregistered to pair with startScan2, and scanCallback is cleared
     * so scanning and autoConnect can run again.
     */
    fun stopScan2() {
        val scan = scanCallback ?: return
        val adapter = bluetoothAdapter?.let {
            if (it.isEnabled) it else null
        }
        adapter?.run {
            debug("stopScan: Stopping")
            scan.let(bluetoothLeScanner::stopScan)
        }
        activity.unregisterReceiver(bondStateReceiver)
        scanCallback = null
    }

    /**
     * LiveData.setValue has to run on the main thread, which is why the assignment is posted with
     * runOnUiThread.
     */
    fun updateDeviceList(devices: ArrayList<BleDevice>) {
        val bleDevices = viewModel.devices
        activity.runOnUiThread {
            setDeviceListValue(bleDevices, devices)
        }
    }

    private fun setDeviceListValue(bleDevices: MutableLiveData<ArrayList<BleDevice>>, devices:  ArrayList<BleDevice>) {
        bleDevices.value = devices
    }
}

/**
 * Acts only on the first result for an address, until the next scan clears the map. An unbonded
 * device starts bonding and is connected later by bondStateReceiver, while an already bonded
 * device is connected at once; in both cases the connection index is 0.
 */
private fun handleScannedDevice(
    scannedDevices: HashMap<String, GattCallback>,
    address: String,
    bleHandler: BluetoothHandler,
    device: BluetoothDevice
) {
    if (!scannedDevices.containsKey(address)) {
        bleHandler.debug("startScan: New address " + address)
        val gattCb = GattCallback(bleHandler, device, 0)
        scannedDevices[address] = gattCb
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            if ( !device.createBond()) {
                bleHandler.debug("createBond failed " + address)
            }
        } else {
            device.connectGatt(bleHandler.activity, false, gattCb)
        }
    }
}
