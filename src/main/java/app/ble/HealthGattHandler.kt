/*
 * Drives a GATT session with a health device. Once services are discovered, it queues reads,
 * notification subscriptions, a local-time write and finally a record request on the GattCallback
 * queue. Each notification is first stamped with its parsed device time through saveDevice and
 * then routed. Current-time notifications trigger the one-off time write, PLX packets pile up
 * until disconnect, and other measurements go to updateIntegrator. Glucose measurements wait in
 * pendingValues so a following context packet can be merged, and their sequence numbers go into
 * connectionIndex so a later session can ask only for newer records.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile.STATE_DISCONNECTED
import com.melmenex.myhealth.util.ble.BleOperation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

@SuppressLint("MissingPermission")
class HealthGattHandler(gattCallback: GattCallback) : BleHandlerBase(gattCallback) {
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        var bytes = characteristic.value
        val unsignedBytes = bytes.map { it.toUnsigned() }
        val timestamp = parseTimestamp(characteristic.uuid, unsignedBytes)

        // This runs for every notification, including ones whose timestamp parsed to an empty
        // string.
        gattCallback.saveDevice(timestamp)

        when {
            characteristic.uuid == currentTimeUuid ->
                onCharacteristicNotified(gatt, characteristic)

            // These packets are only collected here; onConnectionStateChange hands them over
            // together once the link drops.
            characteristic.uuid == plxMeasurementUuid ->
                bluetoothResponse.add(characteristic.value)

            characteristic.uuid in measurementCharacteristics -> {
                // Remember the sequence number of the latest glucose record
                if (characteristic.uuid == glucoseMeasurementUuid) {
                    val value = characteristic.value
                    // Bytes 1 and 2 hold the sequence number, so a shorter packet is dropped
                    // before it reaches pendingValues.
                    if (value.size < 3)
                        return
                    val low = value[1].toInt() and 0xff
                    val high = value[2].toInt() and 0xff
                    if (racpSent)
                        // The sequence number is little-endian, so bytes 0x2C, 0x01 give 1*256+44
                        // = 300. It is only stored once the record request has gone out, so
                        // notifications before that don't move the starting point.
                        gattCallback.connectionIndex = high * 256 + low
                }

                // This helps us determine when to commit the data
                pendingValues[characteristic.uuid] = bytes

                when (characteristic.uuid) {
                    glucoseMeasurementUuid -> {
                        // If there is another context characteristic,
                        // we should wait another round until to save
                        val flags = bytes[0].toInt()
                        // Bit 4 of the flags byte marks a following context packet. Flags 0x10
                        // return here and leave the measurement in pendingValues for the context
                        // branch to merge.
                        if ((flags and 0b10000) > 0)
                            return
                    }

                    glucoseMeasurementContextUuid -> {
                        // Only save a context that follows a measurement
                        val measurementValue = pendingValues[glucoseMeasurementUuid]
                        // A context packet with no stored measurement is dropped. Otherwise the
                        // saved measurement bytes come first and the context bytes follow.
                        if (measurementValue == null)
                            return
                        else
                            bytes = measurementValue.plus(bytes)   // Merge both together
                    }
                }


                // Needed so that we don't save twice
                pendingValues.clear()

                // For a context packet bytes is the merged array; for any other measurement it is
                // the raw packet.
                updateIntegrator(characteristic, bytes)
            }
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        when (characteristic.uuid) {
            // This goes to the front of the queue, so the time write runs ahead of entries already
            // waiting.
            currentTimeUuid ->
                gattCallback.queueOperationFirst(BleOperation.WRITE_TIME, characteristic)

            modelNumberUuid ->
                if (characteristic.value != null) {
                    val value = characteristic.value
                    gattCallback.deviceName = String(value).split("\u0000")[0]
                }
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // Hand over the collected PLX records once disconnected
        if (newState == STATE_DISCONNECTED) {
            // Only the PLX characteristic is looked up, because bluetoothResponse holds only PLX
            // packets. If it isn't found, the collected packets are not handed over.
            val characteristic = findCharacteristic(gatt, plxMeasurementUuid)
            if (characteristic != null) {
                updateIntegratorMultiValues(characteristic, bluetoothResponse)
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt) {
        // Reset so that we wait for responses that we can store
        bluetoothResponse.clear()

        // These devices get their current time read first
        if (device.name in specialDeviceNames) {
            // For the listed devices the time is read first. The read result then queues the time
            // write through onCharacteristicRead.
            val characteristic = findCharacteristic(gatt, currentTimeUuid)
            if (characteristic != null) {
                gattCallback.queueOperationLast(BleOperation.READ, characteristic)
            }
        }

        // Read / notify operations on the known characteristics
        gatt.services.forEach { service ->
            service.characteristics.forEach { characteristic ->
                if (characteristic.uuid in readableCharacteristics) {
                    // Characteristics in both sets, such as battery level, get a READ here and a
                    // NOTIFY below.
                    gattCallback.queueOperationLast(BleOperation.READ, characteristic)
                }
            }
        }
        gatt.services.forEach { service ->
            service.characteristics.forEach { characteristic ->
                if (characteristic.uuid in notifyableCharacteristics) {
                    gattCallback.queueOperationLast(BleOperation.NOTIFY, characteristic)
                }
            }
        }

        // Notify on current time for all other devices
        if (device.name !in specialDeviceNames) {
            // Other devices get the time through a current-time notification, which leads to
            // onCharacteristicNotified.
            val characteristic = findCharacteristic(gatt, currentTimeUuid)
            if (characteristic != null) {
                gattCallback.queueOperationLast(BleOperation.NOTIFY, characteristic)
            }
        }

        // When we're done, begin requesting records
        val characteristic = findCharacteristic(gatt, recordAccessControlPointUuid)
        if (characteristic != null) {
            // This is queued behind every READ and NOTIFY entry this method added, so the record
            // request comes after the subscriptions.
            gattCallback.queueOperationLast(BleOperation.WRITE_RACP, characteristic)
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // Request records from the last known sequence number on, or all records
        val index = gattCallback.connectionIndex
        if (!racpSent) {
            if (gattCallback.connectionIndex > 0) {
                // Index 300 gives bytes 1, 3, 1, 0x2C, 0x01, with the low byte of the sequence
                // number before the high byte.
                val bytes = byteArrayOf(1, 3, 1, 0, 0)
                bytes[3] = (index and 0xff).toByte()
                bytes[4] = (index shr 8 and 0xff).toByte()
                characteristic.value = bytes
            } else {
                characteristic.value = byteArrayOf(1, 1)
            }
            val result = gatt.writeCharacteristic(characteristic)
            debug("writeRacp: sequence: $index result: $result")
            // This is set even when the write returned false, so later descriptor writes never
            // send a second request.
            racpSent = true
        }
    }

    // Writes the local time once; a failed write is queued again
    override fun onCharacteristicNotified(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // This stops repeated current-time notifications from writing the time again after one
        // success.
        if (timeWritten)
            return

        // Encode and write local time
        val bytes = ByteArray(10)
        val time = Calendar.getInstance()
        val year = time.get(Calendar.YEAR)
        bytes[0] = (year and 0xff).toByte()
        // The year is little-endian, so 2024 (0x07E8) gives 0xE8 then 0x07.
        bytes[1] = (year shr 8 and 0xff).toByte()
        // Calendar months start at 0, so January is written as 1.
        bytes[2] = (time.get(Calendar.MONTH) + 1).toByte()
        bytes[3] = time.get(Calendar.DAY_OF_MONTH).toByte()
        bytes[4] = time.get(Calendar.HOUR_OF_DAY).toByte()
        bytes[5] = time.get(Calendar.MINUTE).toByte()
        bytes[6] = time.get(Calendar.SECOND).toByte()
        // Maps Calendar's Sunday=1..Saturday=7 onto Monday=1..Sunday=7. Monday (2) gives (2+5)%7+1
        // = 1, and Sunday (1) gives 7.
        bytes[7] = ((time.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1).toByte()
        // Milliseconds are scaled to 1/256 of a second, so 500 ms gives 128.
        bytes[8] = (time.get(Calendar.MILLISECOND) * 256 / 1000).toByte()
        bytes[9] = 1

        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        characteristic.value = bytes
        val result = gatt.writeCharacteristic(characteristic)
        debug("writeTime: ${SimpleDateFormat.getDateTimeInstance().format(time.time)} result: $result")
        // timeWritten stays false on failure, so the requeued WRITE_TIME can still write.
        if (result)
            timeWritten = true
        else
            gattCallback.queueOperationLast(BleOperation.WRITE_TIME, characteristic)
    }

    // Parse a timestamp from the date bytes of a packet
    private fun parseTimestamp(uuid: UUID, bytes: List<Int>): String {
        return when (uuid) {
            currentTimeUuid -> bytes
            // Glucose packets start with a flags byte and a two-byte sequence number, so the date
            // begins at byte 3.
            glucoseMeasurementUuid -> bytes.drop(3)
            else -> bytes
        }.run {
            // Seven bytes are needed: two for the year, then month, day, hour, minute and second.
            // Fields are not zero-padded, so 5 March at 09:07:00 gives "2024-3-5 9:7:0".
            if (size < 7)
                ""
            else {
                // The year is little-endian, so 0xE8, 0x07 gives 2024. Years outside 2000..this
                // year give an empty string.
                val year = get(0) + get(1) * 256
                if (year in 2000..Calendar.getInstance().get(Calendar.YEAR))
                    "${year}-${get(2)}-${get(3)} ${get(4)}:${get(5)}:${get(6)}"
                else
                    ""
            }
        }
    }

    companion object {
        /**
         * nameToUuid throws for unknown names, and every name below is in the GattUuids table, so
         * these initialise without error.
         */
        private val batteryLevelUuid = GattUuids.nameToUuid("BatteryLevel")
        private val bloodPressureFeatureUuid = GattUuids.nameToUuid("BloodPressureFeature")
        private val bloodPressureMeasurementUuid = GattUuids.nameToUuid("BloodPressureMeasurement")
        private val currentTimeUuid = GattUuids.nameToUuid("CurrentTime")
        private val deviceInfoUuid = GattUuids.nameToUuid("DeviceInfo")
        private val glucoseFeatureUuid = GattUuids.nameToUuid("GlucoseFeature")
        private val glucoseMeasurementUuid = GattUuids.nameToUuid("GlucoseMeasurement")
        private val glucoseMeasurementContextUuid = GattUuids.nameToUuid("GlucoseMeasurementContext")
        private val modelNumberUuid = GattUuids.nameToUuid("ModelNumber")
        private val plxMeasurementUuid = GattUuids.nameToUuid("PLXMeasurement")
        private val temperatureMeasurementUuid = GattUuids.nameToUuid("TemperatureMeasurement")
        private val recordAccessControlPointUuid = GattUuids.nameToUuid("RecordAccessControlPoint")
        private val weightFeatureUuid = GattUuids.nameToUuid("WeightFeature")
        private val weightMeasurementUuid = GattUuids.nameToUuid("WeightMeasurement")

        /**
         * Each UUID here gets a READ queued in onServicesDiscovered.
         */
        private val readableCharacteristics = setOf(
            deviceInfoUuid,
            modelNumberUuid,
            batteryLevelUuid,
            bloodPressureFeatureUuid,
            glucoseFeatureUuid,
            plxMeasurementUuid,
            temperatureMeasurementUuid,
            weightFeatureUuid,
        )
        /**
         * Each UUID here gets a NOTIFY queued in onServicesDiscovered.
         */
        private val notifyableCharacteristics = setOf(
            batteryLevelUuid,
            bloodPressureMeasurementUuid,
            glucoseMeasurementUuid,
            glucoseMeasurementContextUuid,
            plxMeasurementUuid,
            temperatureMeasurementUuid,
            weightMeasurementUuid,
        )
        /**
         * Notifications from these UUIDs reach updateIntegrator. PLX is caught first by the
         * earlier branch in onCharacteristicChanged.
         */
        private val measurementCharacteristics = setOf(
            bloodPressureMeasurementUuid,
            glucoseMeasurementUuid,
            glucoseMeasurementContextUuid,
            plxMeasurementUuid,
            temperatureMeasurementUuid,
            weightMeasurementUuid,
        )

        // Devices whose current time is read before anything else
        private val specialDeviceNames = setOf(
            "51-102",
            "IH-51-1490-BT",
        )
    }

    /**
     * These are per-instance flags: the record request is sent at most once, and the time is
     * written until one write succeeds.
     */
    private var racpSent = false
    private var timeWritten = false
    /**
     * Holds the latest packet for each measurement UUID until it is saved, and is cleared after
     * each save.
     */
    private val pendingValues = HashMap<UUID, ByteArray>()
    /**
     * Holds the PLX packets gathered during a connection; it is cleared on service discovery and
     * handed over on disconnect.
     */
    private val bluetoothResponse = ArrayList<ByteArray>()
}
