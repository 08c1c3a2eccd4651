package app.ble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.landing.AccountStandIn
import app.landing.HostActivity
import app.landing.waitUntil
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.ui.base.InternalNameProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/**
 * Background sync of a paired meter on Robolectric's Bluetooth shadows: the app's own GATT handler
 * decodes what the device sends, stores the device and uploads the reading to the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleSyncTest {

    private val standIn = AccountStandIn()
    private lateinit var activity: HostActivity
    private lateinit var handler: BluetoothHandler
    /**
     * Collects every "BluetoothRecord" intent the handler broadcasts.
     */
    private val records = mutableListOf<Intent>()
    /**
     * Read once, so date() and the expected strings take month and day from the same instant.
     */
    private val now = Calendar.getInstance()
    private val year = now.get(Calendar.YEAR)

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        // The handler takes a presenter; this anonymous one runs on Dispatchers.Main, and its view
        // reports the internal name MainActivity.
        val presenter = object : BasePresenter<InternalNameProvider>(standIn.dataManager, standIn.localizer, Dispatchers.Main) {}
        presenter.attach(object : InternalNameProvider { override val internalName = "MainActivity" })
        // get() returns the activity without driving it through create or any later lifecycle
        // step.
        activity = Robolectric.buildActivity(HostActivity::class.java).get()
        handler = BluetoothHandler(activity, presenter, standIn.dataManager)
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { records += intent }
        }, IntentFilter("BluetoothRecord"))
    }

    @After
    fun tearDown() {
        handler.database.close()
        standIn.stop()
    }

    /**
     * Runs the lookup on Dispatchers.IO, off the test thread, against the handler's own database.
     */
    private fun storedDevice(address: String) = runBlocking { withContext(Dispatchers.IO) { handler.database.bleDao.findByAddress(address) } }

    /**
     * Each characteristic carries a DescriptorClientConfig descriptor with write permission.
     */
    private fun characteristic(short: String, properties: Int) =
        BluetoothGattCharacteristic(GattUuids.shortToUuid(short), properties, BluetoothGattCharacteristic.PERMISSION_READ).apply {
            addDescriptor(BluetoothGattDescriptor(GattUuids.nameToUuid("DescriptorClientConfig"), BluetoothGattDescriptor.PERMISSION_WRITE))
        }

    /** A bonded meter, connected and discovered; returns its callback, its GATT and the measurement characteristic. */
    private fun connect(name: String?, service: String, measurement: String): Triple<GattCallback, BluetoothGatt, BluetoothGattCharacteristic> {
        // Every test uses this same address, which storedDevice then looks up.
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName(name)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        val callback = GattCallback(handler, device, 0)
        val gatt = device.connectGatt(activity, false, callback)
        val measured = characteristic(measurement, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
        // The service is only registered as discoverable here; nothing is reported to the callback
        // yet.
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(GattUuids.shortToUuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(measured)
        })
        // Calls the callback directly as if the connection had come up, then waits for the handler
        // to store the device.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        waitUntil { storedDevice(device.address).isNotEmpty() }
        return Triple(callback, gatt, measured)
    }

    /**
     * The year goes low byte first: 2024 is 0x07E8, giving 0xE8 then 0x07. Month adds 1 because
     * Calendar.MONTH counts from 0. The asserts read the last three bytes back as 9:30:5.
     */
    private fun date(year: Int) = byteArrayOf((year and 0xff).toByte(), (year shr 8).toByte(), (now.get(Calendar.MONTH) + 1).toByte(),
        now.get(Calendar.DAY_OF_MONTH).toByte(), 9, 30, 5)

    @Test
    fun glucoseReadingIsDecodedAndUploaded() {
        val (callback, gatt, measurement) = connect("Contour7830H", "1808", "2a18")

        // Flags (concentration present), sequence 261, this year's base time, 5.5 mmol/l, capillary blood.
        measurement.value = byteArrayOf(0x02, 0x05, 0x01) + date(year) + byteArrayOf(0x37, 0xD0.toByte(), 0x11)
        callback.onCharacteristicChanged(gatt, measurement)
        // Waits for both the broadcast and the stored time, since each is checked below.
        waitUntil { records.isNotEmpty() && storedDevice("00:11:22:33:44:55").single().time.isNotEmpty() }

        val upload = standIn.server.store.records("integrator/device-bledata").single().getAsJsonObject("attributes")
        assertEquals("2A18", upload.get("characteristic-id").asString)
        assertEquals("Contour7830H", upload.get("device-name").asString)
        // The upload keeps the raw bytes; each is masked with 0xff because Kotlin bytes are
        // signed, so 0xD0 is -48 as a Byte but 208 in the JSON.
        assertEquals(measurement.value.map { it.toInt() and 0xff }, upload.getAsJsonArray("data").map { it.asInt })
        // Exactly one broadcast, naming the device and the BloodGlucose series.
        assertEquals("Contour7830H" to "BloodGlucose", records.single().let { it.getStringExtra("NAME") to it.getStringExtra("SERIES_TYPES") })
        assertEquals("$year-${now.get(Calendar.MONTH) + 1}-${now.get(Calendar.DAY_OF_MONTH)} 9:30:5", storedDevice("00:11:22:33:44:55").single().time)
    }

    @Test
    fun deviceClockIsKeptOnlyForPlausibleYears() {
        val (callback, gatt, clock) = connect("Contour7830H", "1805", "2a2b")

        // A 1999 date must be ignored; a condition that never holds just gives the handler time to
        // run before the check.
        clock.value = date(1999) + byteArrayOf(1, 0, 1)
        callback.onCharacteristicChanged(gatt, clock)
        waitUntil(500) { false }
        assertEquals("", storedDevice("00:11:22:33:44:55").single().time)

        // The same bytes with the current year are accepted and stored as the device time.
        clock.value = date(year) + byteArrayOf(1, 0, 1)
        callback.onCharacteristicChanged(gatt, clock)
        waitUntil { storedDevice("00:11:22:33:44:55").single().time.isNotEmpty() }
        assertEquals("$year-${now.get(Calendar.MONTH) + 1}-${now.get(Calendar.DAY_OF_MONTH)} 9:30:5", storedDevice("00:11:22:33:44:55").single().time)
    }

    @Test
    fun aBondedDeviceWithoutANameIsLeftAloneWithoutCrashing() {
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // Catches anything thrown uncaught on this thread during connect; the finally restores the
        // previous handler.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // With no name, the device is never stored, so connect's own wait ends without it.
            connect(null, "1808", "2a18")
        } finally {
            thread.uncaughtExceptionHandler = previous
        }

        assertEquals(emptyList<Throwable>(), crashes)
        // No row exists for the address, so the nameless device was never stored.
        assertEquals(0, storedDevice("00:11:22:33:44:55").size)
    }
}
