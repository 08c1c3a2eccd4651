/*
 * Runs a command and response exchange with one specific device over two vendor characteristics.
 * Commands are 20-byte packets written to ffe9, and replies arrive as notifications on ffe4 with
 * the reply type in byte 3. After subscribing, the handler writes the local time, and then each
 * reply triggers the next command. In turn it asks for the device time, fetches the record count,
 * requests records one at a time by sequence number and finally sends command 3, whose reply
 * closes the connection. sequenceNumber and recordCount carry the progress from one notification
 * to the next.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.melmenex.myhealth.util.ble.BleOperation
import java.text.SimpleDateFormat
import java.util.Calendar

class OhCareLiteHandler(gattCallback: GattCallback) : BleHandlerBase(gattCallback) {
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        when (characteristic.uuid) {
            notifyableCharacteristic -> {
                val bytes = characteristic.value
                val byteStream = bytes.map { it.toUnsigned() }
                // Byte 3 is the reply type, so any shorter packet is ignored.
                if (byteStream.size < 4)
                    return

                when (byteStream[3]) {
                    1 -> {
                        if (byteStream.size < 6)
                            return
                        // The count is big-endian, so bytes 0x01, 0x02 give 258. The sequence
                        // restarts at 1 on every count reply.
                        recordCount = byteStream[4] * 256 + byteStream[5]
                        sequenceNumber = 1
                        requestNextRecord(gatt)
                    }

                    2 -> {
                        // Each record reply is stored and then followed at once by the next
                        // request, so records arrive one at a time.
                        updateIntegrator(characteristic, bytes)
                        requestNextRecord(gatt)
                    }

                    3 -> {
                        // Reply 3 answers the command sent after the last record and ends the
                        // session.
                        gatt.close()
                    }

                    4 -> {
                        if (byteStream.size < 10)
                            return
                        // The year is one byte offset from 2000, so bytes 24, 3, 5, 9, 7, 0 give
                        // "2024-3-5 9:7:0".
                        val timestamp = "${byteStream[4] + 2000}-${byteStream[5]}-${byteStream[6]} ${byteStream[7]}:${byteStream[8]}:${byteStream[9]}"
                        gattCallback.saveDevice(timestamp)

                        val controlCharacteristic = findCharacteristic(gatt, writeableCharacteristic)
                        if (controlCharacteristic != null) {
                            // Command 1 asks for the record count, which the type 1 branch
                            // handles.
                            controlCharacteristic.value = buildCommand(1)
                            gatt.writeCharacteristic(controlCharacteristic)
                        }
                    }

                    5 -> {
                        val controlCharacteristic = findCharacteristic(gatt, writeableCharacteristic)
                        if (controlCharacteristic != null) {
                            // Reply type 5 triggers command 4, and the type 4 branch above then
                            // reads the device time.
                            controlCharacteristic.value = buildCommand(4)
                            gatt.writeCharacteristic(controlCharacteristic)
                        }
                    }
                }
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt) {
        val characteristic = findCharacteristic(gatt, notifyableCharacteristic)
        if (characteristic != null) {
            gattCallback.queueOperationLast(BleOperation.NOTIFY, characteristic)
        }

        val controlCharacteristic = findCharacteristic(gatt, writeableCharacteristic)
        if (controlCharacteristic != null) {
            // This is queued behind the NOTIFY entry for ffe4.
            gattCallback.queueOperationLast(BleOperation.WRITE_TIME, controlCharacteristic)
        }
    }

    override fun onCharacteristicNotified(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // Encode and write local time
        val bytes = buildCommand(5)
        val time = Calendar.getInstance()
        // The year fits in one byte as an offset from 2000, so 2024 becomes 24; the month is made
        // 1-based.
        bytes[4] = (time[Calendar.YEAR] - 2000).toByte()
        bytes[5] = (time[Calendar.MONTH] + 1).toByte()
        bytes[6] = time[Calendar.DAY_OF_MONTH].toByte()
        bytes[7] = time[Calendar.HOUR_OF_DAY].toByte()
        bytes[8] = time[Calendar.MINUTE].toByte()
        bytes[9] = time[Calendar.SECOND].toByte()

        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        characteristic.value = bytes
        val result = gatt.writeCharacteristic(characteristic)
        debug("writeTime: ${SimpleDateFormat.getDateTimeInstance().format(time.time)} result: $result")
        if (!result)
            // There is no once-guard here: every call writes, and a failed write is queued again.
            gattCallback.queueOperationLast(BleOperation.WRITE_TIME, characteristic)
    }

    /**
     * Callers fill bytes 4 onward, and bytes they leave unset stay zero.
     */
    private fun buildCommand(position: Int): ByteArray {
        val bytes = ByteArray(20)
        bytes[0] = 0x80.toByte()
        bytes[1] = 0x0F
        bytes[2] = 0xF0.toByte()
        bytes[3] = position.toByte()
        return bytes
    }

    private fun requestNextRecord(gatt: BluetoothGatt) {
        val characteristic = findCharacteristic(gatt, writeableCharacteristic) ?: return

        // With a count of 0 the first call sends command 3 straight away; otherwise sequence
        // numbers 1 to recordCount are requested in turn.
        if (sequenceNumber > recordCount) {
            debug("requestRecord: Emptying records, count:${recordCount}")
            characteristic.value = buildCommand(3)
            gatt.writeCharacteristic(characteristic)
        } else {
            debug("requestRecord: Requesting record, seq:${sequenceNumber} count:${recordCount}")
            val bytes = buildCommand(2)
            // The sequence number is big-endian, so 300 gives 1 then 44.
            bytes[4] = (sequenceNumber / 256).toByte()
            bytes[5] = (sequenceNumber % 256).toByte()
            characteristic.value = bytes
            // It is incremented before the write, so the next reply requests the following record.
            ++sequenceNumber
            gatt.writeCharacteristic(characteristic)
        }
    }

    companion object {
        fun isOhCareLite(gattCallback: GattCallback): Boolean {
            // This is an exact, case-sensitive match on the device name.
            return gattCallback.device.name == "Oh'Care Lite"
        }

        private val writeableCharacteristic = GattUuids.shortToUuid("ffe9")
        private val notifyableCharacteristic = GattUuids.shortToUuid("ffe4")
    }

    /**
     * These track progress through the record download and are reset by each count reply.
     */
    private var sequenceNumber = 1
    private var recordCount = 0
}
