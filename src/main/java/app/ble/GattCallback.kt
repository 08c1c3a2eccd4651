/*
 * Runs one BLE device's GATT session: each Android callback is moved into a coroutine on
 * handler.presenter, logged, passed to operationHandler, and then used to start the next queued
 * operation. A connected, known device gets one service discovery. If discovery succeeds and the
 * name matches a prefix, a BleHandlerBase is created and the queue starts. From then on the
 * operationQueue deque allows one GATT request in flight at a time. saveDevice records the device
 * in the local database, sends it to the remote API and broadcasts the connection, and a
 * disconnect closes the GATT and may reconnect.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Build
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.devices.DeviceAttributes
import com.melmenex.myhealth.util.ble.BleOperation
import logging.Logger
import model.EmptyBody
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Deque
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * connectionIndex stays mutable because saveDevice reads its current value and stores it as each
 * matching row's sequence.
 */
@SuppressLint("MissingPermission")
class GattCallback
        (val handler: BluetoothHandler,
         val device: BluetoothDevice,
         var connectionIndex: Int) :
        BluetoothGattCallback() {

    // Makes sure only one discoverServices call is made per connection, even if STATE_CONNECTED
    // arrives more than once; any other state clears it.
    private var discovering = false
    // Entries leave this deque only inside processReadQueue, which removes an entry before trying
    // it, so a failed entry is dropped rather than retried.
    private val operationQueue: Deque<QueueEntry> = LinkedList()
    // Stays null until a successful discovery for a matching name, so earlier callbacks forward
    // nothing.
    private var operationHandler: BleHandlerBase? = null
    // A null platform name becomes an empty string.
    var deviceName: String = device.name ?: ""
        set(newName) {
            field = newName
            // Each rename is saved with an empty deviceTime, which leaves the stored time of
            // existing rows unchanged.
            saveDevice("")
        }

    // Maps a signed byte to 0..255, for example -1 becomes 255 and 127 stays 127.
    private fun toUnsigned(b: Byte): Int = if (b < 0) b + 256 else b.toInt()

    private fun toHex(bytes: ByteArray): String {
        // Gives comma-separated decimal values rather than hex digits, for example bytes 0x0A and
        // 0xFF become "10, 255".
        return bytes.joinToString(transform = { toUnsigned(it).toString() })
    }

    private fun describeUuidValue(rawValue: UUID): String {
        // Used only to label log lines.
        return GattUuids.extractShort(rawValue)
    }

    fun log(message: String, body: EmptyBody? = null) {
        handler.debug(message, body)
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        gatt ?: return
        characteristic ?: return
        // The work runs after this callback returns, so forwarding to operationHandler and
        // advancing the queue happen on the presenter scope.
        handler.presenter.launch {
            log("onCharacteristicChanged: ${describeUuidValue(characteristic.uuid)} ${toHex(characteristic.value)}")
            operationHandler?.onCharacteristicChanged(gatt, characteristic)
            processReadQueue(gatt)
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        gatt ?: return
        characteristic ?: return;
        // A read with a null value is dropped before the coroutine starts, so neither the handler
        // nor the queue sees it.
        characteristic.value ?: return
        handler.presenter.launch {
            log("onCharacteristicRead: ${describeUuidValue(characteristic.uuid)} status:$status ${toHex(characteristic.value)}")
            operationHandler?.onCharacteristicRead(gatt, characteristic)
            processReadQueue(gatt)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        gatt ?: return
        characteristic ?: return;
        characteristic.value ?: return
        handler.presenter.launch {
            log("onCharacteristicWrite: ${describeUuidValue(characteristic.uuid)} status:$status ${toHex(characteristic.value)}")
            operationHandler?.onCharacteristicWrite(gatt, characteristic)
            processReadQueue(gatt)
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        gatt ?: return
        handler.presenter.launch {
            log(
                "onConnectionStateChange: ${device.name}-${device.address} state:$newState status:$status bond:${device.bondState}"
            )
            operationHandler?.onConnectionStateChange(gatt, status, newState)
            // Clearing the flag on any non-connected state lets the next connection run discovery
            // again.
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                discovering = false
            }
            // Only known devices are discovered, meaning an exact listed name or a bonded device;
            // others connect but stay idle.
            if (newState == BluetoothProfile.STATE_CONNECTED
                && isKnownDevice(device)
            ) {
                if (!discovering) {
                    discovering = true
                    gatt.discoverServices()
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Reconnection happens only when removeScannedDevice returns false and the handler
                // still reports the device as connected.
                if (!handler.removeScannedDevice(device.address.toString())
                    && handler.isConnected(device)) {

                    handler.autoConnect(this@GattCallback)
                }
                // This BluetoothGatt is closed on every disconnect, so a reconnect has to come
                // through a new connection.
                gatt.close()
            }
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        gatt ?: return
        descriptor ?: return
        // Not forwarded to operationHandler; this completion only finishes a NOTIFY entry and
        // starts the next one.
        val characteristic = descriptor.getCharacteristic()
        handler.presenter.launch {
            log("onDescriptorWrite: enter: ${describeUuidValue(characteristic.uuid)} status:$status")
            processReadQueue(gatt)
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        gatt ?: return
        handler.presenter.launch {
            log("onServicesDiscovered: device:${device.name}-${device.address} status:$status")
            // If discovery fails, no handler is created and the queue is not advanced.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return@launch
            }
            // The comparison is case-insensitive, for example "TS42B-01" becomes "ts42b-01" and
            // matches "ts42b". A bonded device whose name matches no prefix is discovered but
            // never gets a handler.
            if (deviceNamePrefixes.any { (device.name ?: "").lowercase(Locale.ROOT).startsWith(it) }) {
                saveDevice("")
                // This local handler shadows the class's BluetoothHandler for the rest of the
                // block.
                val handler = BleHandlerBase.create(this@GattCallback)
                handler.onServicesDiscovered(gatt)
                // The handler is stored only after its own onServicesDiscovered returns, and then
                // the queue is started.
                operationHandler = handler
                processReadQueue(gatt)
            }
        }
    }

    // Starts the next queued operation; a read that cannot be started is skipped in favour of the following entry.
    private fun processReadQueue(gatt: BluetoothGatt) {
        // Only a read or descriptor write that fails to start moves on to the next entry. Every
        // other case starts at most one entry and breaks, so one operation is in flight at a time
        // and the next is started from the following completion callback.
        while (operationQueue.size > 0) {
            val entry = operationQueue.removeFirst()
            val characteristic = entry.characteristic

            when(entry.operation) {
                BleOperation.READ -> {
                    if (!gatt.readCharacteristic(characteristic)) {
                        Logger.log("ACME_BLE: processReadQueue: FAILED reading ${describeUuidValue(characteristic.uuid)}")
                        continue
                    }
                }
                BleOperation.NOTIFY -> {
                    if (!gatt.setCharacteristicNotification(characteristic, true)) {
                        Logger.log("ACME_BLE: processReadQueue: FAILED notify ${describeUuidValue(characteristic.uuid)}")
                    }
                    val descriptor = characteristic.getDescriptor(descriptorUuid)
                    // If a characteristic supports both indicate and notify, the notification
                    // value wins because it is set second.
                    if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE > 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                    }
                    if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    }
                    // The descriptor is written even if enabling notification locally failed; when
                    // the write starts, its completion arrives in onDescriptorWrite, which advances
                    // the queue.
                    if (!gatt.writeDescriptor(descriptor)) {
                        Logger.log("ACME_BLE: processReadQueue: FAILED notify-descriptor ${describeUuidValue(characteristic.uuid)}")
                        continue
                    }
                }
                // These three kinds are passed to operationHandler and then the loop stops; with a
                // null handler the entry is simply consumed.
                BleOperation.WRITE -> operationHandler?.onDescriptorRead(gatt, characteristic)
                BleOperation.WRITE_RACP -> operationHandler?.onDescriptorWrite(gatt, characteristic)
                BleOperation.WRITE_TIME -> operationHandler?.onCharacteristicNotified(gatt, characteristic)
                else -> {}
            }
            break
        }
    }

    // Puts the entry ahead of everything already queued, so it runs next.
    fun queueOperationFirst(operation: BleOperation, characteristic: BluetoothGattCharacteristic) {
        operationQueue.addFirst(QueueEntry(operation, characteristic))
    }

    // Runs after all entries that are already queued.
    fun queueOperationLast(operation: BleOperation, characteristic: BluetoothGattCharacteristic) {
        operationQueue.addLast(QueueEntry(operation, characteristic))
    }

    // Does nothing for unknown devices. Otherwise it starts three separate coroutines (database
    // upsert, remote registration, broadcast) with no ordering between them.
    fun saveDevice(deviceTime: String) {
        val database = handler.database
        // Reads the index once, at call time, for the database coroutine.
        val index = connectionIndex
        if (!isKnownDevice(device)) {
            return
        }
        handler.presenter.launch {
            val list = withContext(Dispatchers.IO) {
                val dao = database.bleDao
                val found = dao.findByAddress(device.address)
                // Every row with this address is updated; the stored time changes only when
                // deviceTime is non-empty.
                if (found.isNotEmpty()) {
                    for (row in found) {
                        // The last-data stamp uses the device's default locale and current local
                        // time.
                        val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                        row.type = deviceName
                        row.lastData = dateFormat.format(Calendar.getInstance().time)
                        row.sequence = index
                        if (deviceTime.isNotEmpty()) {
                            row.time = deviceTime
                        }
                        dao.update(row)
                    }
                } else {
                    // A new row stores deviceTime as given, even when it is empty.
                    val value = BleDevice(
                        0,
                        device.address,
                        deviceName,
                        0,
                        "",
                        deviceTime
                    )
                    dao.insert(value)
                }
                // The full table is reloaded after the write and handed to the handler as a fresh
                // ArrayList for the device list.
                dao.loadAll()
            }
            handler.updateDeviceList(ArrayList(list))
        }

        handler.presenter.launch {
            // The remote record joins the individual id, the device address and name, the phone's
            // maker and model, and its Android release and SDK level.
            val attributes = DeviceAttributes(
                handler.dataManager.nutritionService.individualId,
                device.address,
                deviceName,
                "${Build.MANUFACTURER} ${Build.MODEL}",
                "Android:${Build.VERSION.RELEASE} SDK:${Build.VERSION.SDK_INT}"
            )
            val resource = PostRecord("devices", attributes)
            val request = PostRequest(resource)
            // Suspends until the API call completes.
            handler.dataManager.sessionStore.integratorApi.createDevice(request).await()
        }

        handler.presenter.launch {
            log("saveDevice: $deviceName-${device.address} time:$deviceTime")
            // The broadcast can go out before the database coroutine finishes.
            val intent = Intent("BluetoothDeviceConnected")
            intent.putExtra("name", deviceName)
            handler.broadcastManager.sendBroadcast(intent)
        }
    }

    companion object {

        /**
         * Used for the configuration descriptor written by NOTIFY entries.
         */
        private val descriptorUuid = GattUuids.nameToUuid("DescriptorClientConfig")
        /**
         * The prefixes are lowercase because they are compared against the lowercased device name.
         */
        private val deviceNamePrefixes = listOf(
            "51-",
            "a&d_ua-651ble",
            "blesmart_",
            "bp7000",
            "bp7250",
            "contour",
            "hem-92",
            "ih-51-",
            "iht-000001",
            "md300ci218",
            "oh'care",
            "ts42b")

        /**
         * A listed name must match exactly, case included. A null or unlisted name falls back to
         * the bond state, so any bonded device counts as known.
         */
        fun isKnownDevice(device: BluetoothDevice): Boolean {
            if (knownDeviceNames.contains(device.name)) {
                return true
            } else {
                return device.bondState == BluetoothDevice.BOND_BONDED
            }
        }
        /**
         * Unlike deviceNamePrefixes, these entries keep their case and are compared as whole
         * names.
         */
        private val knownDeviceNames = setOf(
            "IH-51-1490-BT",
            "51-1490-BT",
            "51-102",
            "IH 51-102",
            "MD300CI218",
            "TS42B",
            "Oh'Care Lite")
    }
}
