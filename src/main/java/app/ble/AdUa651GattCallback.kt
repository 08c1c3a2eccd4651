/*
 * Runs one connection to a blood pressure cuff as a chain of queued GATT operations. Service
 * discovery queues reads, a measurement notification and a time write. onCharacteristicNotified
 * then writes the current time, and onCharacteristicWrite checks the date sent back before calling
 * saveDevice and queuing a write to the custom characteristic. onDescriptorRead writes to that
 * custom characteristic, and measurement changes go to updateIntegrator. dateWritten and
 * timeSynced stop the one-off writes from repeating.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
import com.melmenex.myhealth.util.ble.BleOperation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

/**
 * Handler for the A&D UA-651BLE cuff. It queues reads and notifications, pushes the current time
 * to the device, and calls saveDevice once a date from 2000 to this year is written back.
 */
class AdUa651GattCallback(gattCallback: GattCallback) :
    BleHandlerBase(gattCallback) {

    /**
     * Matched against characteristic UUIDs; each match gets a NOTIFY operation queued in
     * onServicesDiscovered.
     */
    private val notifyCharacteristics: Set<UUID> = setOf(
        BLOOD_PRESSURE_MEASUREMENT
    )

    /**
     * Holds service UUIDs, not characteristic UUIDs, so every characteristic inside one of these
     * services is queued for a READ.
     */
    private val readCharacteristics: Set<UUID> = setOf(
        BATTERY_SERVICE,
        BLOOD_PRESSURE_SERVICE,
        DEVICE_INFO_SERVICE
    )

    /**
     * Set after the first dated custom write attempt, whatever its result, so later
     * onDescriptorRead calls send the short command instead.
     */
    private var dateWritten = false

    /**
     * Becomes true only after writeCharacteristic accepts the time write; until then each
     * notification rebuilds the time and tries again.
     */
    private var timeSynced = false

    override fun onServicesDiscovered(gatt: BluetoothGatt) {
        // queueOperationLast appends, so the three passes leave all reads ahead of the notify, and
        // the time write last in the queue.
        gatt.services.forEach { service ->
            service.characteristics.forEach { characteristic ->
                if (readCharacteristics.contains(service.uuid)) {
                    gattCallback.queueOperationLast(BleOperation.READ, characteristic)
                }
            }
        }
        gatt.services.forEach { service ->
            service.characteristics.forEach { characteristic ->
                if (notifyCharacteristics.contains(characteristic.uuid)) {
                    gattCallback.queueOperationLast(BleOperation.NOTIFY, characteristic)
                }
            }
        }
        // Skipped when no DateTime characteristic is found, so no WRITE_TIME is queued.
        findCharacteristic(gatt, DATE_TIME_CHARACTERISTIC)?.let {
            gattCallback.queueOperationLast(BleOperation.WRITE_TIME, it)
        }
    }

    override fun onCharacteristicNotified(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        if (timeSynced) return
        // Ten bytes: the year goes low byte first into 0 and 1, then month, day, hour, minute and
        // second; bytes 7 to 9 stay zero.
        val value = ByteArray(10)
        Calendar.getInstance().also { now ->
            val year = now.get(Calendar.YEAR)
            value[0] = (year and 0xFF).toByte()
            value[1] = ((year shr 8) and 0xFF).toByte()
            value[2] = (now.get(Calendar.MONTH) + 1).toByte()
            value[3] = now.get(Calendar.DAY_OF_MONTH).toByte()
            value[4] = now.get(Calendar.HOUR_OF_DAY).toByte()
            value[5] = now.get(Calendar.MINUTE).toByte()
            value[6] = now.get(Calendar.SECOND).toByte()
            characteristic.writeType = WRITE_TYPE_DEFAULT
            characteristic.value = value
            val result = gatt.writeCharacteristic(characteristic)
            debug("writeTime: ${SimpleDateFormat.getDateTimeInstance().format(now.time)} result: $result")
            // A rejected write queues WRITE_TIME again for the same characteristic rather than
            // giving up; an accepted one queues a READ of it.
            if (result) {
                timeSynced = true
                gattCallback.queueOperationLast(BleOperation.READ, characteristic)
            } else {
                gattCallback.queueOperationLast(BleOperation.WRITE_TIME, characteristic)
            }
        }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        // Only blood pressure measurement changes are forwarded; other changed characteristics are
        // ignored here.
        if (characteristic.uuid == BLOOD_PRESSURE_MEASUREMENT) {
            gattCallback.deviceName = "UA-651BLE"
            updateIntegrator(characteristic, characteristic.value)
        }
    }

    override fun onDescriptorRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        if (characteristic.uuid == CUSTOM_SERVICE) {
            // The dated command is sent once per handler; dateWritten is set even when
            // writeCharacteristic returns false.
            if (!dateWritten) {
                val value = ByteArray(9)
                Calendar.getInstance().also { now ->
                    val year = now.get(Calendar.YEAR)
                    value[0] = 0x08
                    value[1] = 0x01
                    value[2] = 0x01
                    // The year goes into one byte as an offset from 2000, so years 2000 to 2255
                    // map to 0 to 255.
                    value[3] = (year - 2000).toByte()
                    value[4] = (now.get(Calendar.MONTH) + 1).toByte()
                    value[5] = now.get(Calendar.DAY_OF_MONTH).toByte()
                    value[6] = now.get(Calendar.HOUR_OF_DAY).toByte()
                    value[7] = now.get(Calendar.MINUTE).toByte()
                    value[8] = now.get(Calendar.SECOND).toByte()

                    characteristic.writeType = WRITE_TYPE_DEFAULT
                    characteristic.value = value
                    @Suppress("DEPRECATION")
                    val result = gatt.writeCharacteristic(characteristic)
                    debug("write: ${SimpleDateFormat.getDateTimeInstance().format(now.time)} result: $result")
                    dateWritten = true
                    gattCallback.queueOperationLast(BleOperation.WRITE, characteristic)
                }
            } else {
                characteristic.writeType = WRITE_TYPE_DEFAULT
                // Every later read of this characteristic sends this fixed three-byte command,
                // which the debug text labels as a disconnect.
                characteristic.value = byteArrayOf(0x02, 0x01, 0x03)
                @Suppress("DEPRECATION")
                val result = gatt.writeCharacteristic(characteristic)
                debug("write: disconnect result: $result")
            }
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        if (characteristic.uuid == DATE_TIME_CHARACTERISTIC) {
            // Bytes are widened with toUnsigned before the arithmetic, and the year is rebuilt as
            // low byte plus high byte times 256, the reverse of the split in
            // onCharacteristicNotified.
            characteristic.value.map { it.toUnsigned() }.also { i ->
                val year = i[0] + i[1] * 256
                // A year outside 2000..this year saves nothing and queues no custom write.
                if (year in 2000..Calendar.getInstance().get(Calendar.YEAR)) {
                    // Fields are not zero-padded, so month 3, day 7 at 9:05:00 gives year-3-7
                    // 9:5:0.
                    val date = "$year-${i[2]}-${i[3]} ${i[4]}:${i[5]}:${i[6]}"
                    gattCallback.deviceName = "UA-651BLE"
                    gattCallback.saveDevice(date)
                    findCharacteristic(gatt, CUSTOM_SERVICE)?.also { customCharacteristic ->
                        gattCallback.queueOperationLast(BleOperation.WRITE, customCharacteristic)
                    }
                }
            }
        }
    }

    companion object {

        fun matchesDevice(gattCallback: GattCallback): Boolean {
            // This is a substring match, so the advertised A&D_UA-651BLE name and the stored
            // UA-651BLE name both qualify.
            return gattCallback.deviceName.contains("UA-651BLE")
        }

        private val BLOOD_PRESSURE_SERVICE = GattUuids.shortToUuid("1810")
        private val BATTERY_SERVICE = GattUuids.shortToUuid("180f")
        private val DEVICE_INFO_SERVICE = GattUuids.shortToUuid("180a")

        private val BLOOD_PRESSURE_MEASUREMENT = GattUuids.nameToUuid("BloodPressureMeasurement")
        private val DATE_TIME_CHARACTERISTIC = GattUuids.nameToUuid("DateTime")
        /**
         * Despite the name, this is compared with characteristic UUIDs in onDescriptorRead and
         * looked up as a characteristic in onCharacteristicWrite.
         */
        private val CUSTOM_SERVICE = UUID.fromString("233bf001-5a34-1b6d-975c-000d5690abe4")

    }
}
