/*
 * Base class for BLE device handlers that get GATT callbacks passed on from a GattCallback and
 * upload raw characteristic bytes to an integrator API. The companion factory picks a concrete
 * subclass by probing the callback. Subclasses implement the abstract change, notification and
 * discovery hooks and pass bytes to updateIntegrator or updateIntegratorMultiValues. Those methods
 * build the request attributes on the calling thread, then upload inside a coroutine on the
 * handler's presenter. A non-empty returned series is broadcast, and a failure is reported to
 * analytics and logged.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.devices.BleDataAttributes
import com.melmenex.myhealth.models.devices.BleDataMultiValuesAttributes
import com.melmenex.myhealth.models.devices.MultiValues
import logging.Logger
import model.EmptyBody
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.launch

abstract class BleHandlerBase(public val gattCallback: GattCallback) {

    public val device: BluetoothDevice = gattCallback.device

    companion object {
        /**
         * The checks run in order, so a callback that matches both tests gets OhCareLiteHandler.
         * Anything that matches neither falls back to HealthGattHandler.
         */
        fun create(gattCallback: GattCallback): BleHandlerBase {
            return when {
                OhCareLiteHandler.isOhCareLite(gattCallback) -> OhCareLiteHandler(gattCallback)
                AdUa651GattCallback.matchesDevice(gattCallback) -> AdUa651GattCallback(gattCallback)
                else -> HealthGattHandler(gattCallback)
            }
        }
    }

    protected fun debug(message: String, body: EmptyBody? = null) {
        gattCallback.log(message, body)
    }

    /**
     * Scans every discovered service and returns the first characteristic with the UUID, in
     * service order, or null if none has it.
     */
    protected fun findCharacteristic(gatt: BluetoothGatt, uuid: UUID): BluetoothGattCharacteristic? {
        gatt.services.forEach { service ->
            service.characteristics.forEach { chara ->
                if (chara.uuid == uuid) {
                    // forEach is inline, so this return leaves findCharacteristic itself and not
                    // just the lambda.
                    return chara
                }
            }
        }
        return null
    }

    /**
     * Subclasses must implement the abstract hooks, while the open ones default to doing nothing.
     */
    abstract fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic)
    open fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
    }

    open fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
    }

    open fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
    }

    abstract fun onServicesDiscovered(gatt: BluetoothGatt)

    open fun onDescriptorRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
    }

    open fun onDescriptorWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
    }

    /**
     * Characters 4 to 7 of the UUID string are used as the id, so
     * "00002a35-0000-1000-8000-00805f9b34fb" becomes "2A35".
     */
    protected fun updateIntegrator(characteristic: BluetoothGattCharacteristic, postValues: ByteArray) {
        val handler = gattCallback.handler
        // 16-bit short id taken out of the 128-bit characteristic UUID
        val characteristicNoBase = characteristic.uuid.toString().subSequence(4,8).toString()

        // The offset is integer milliseconds divided by 60000, so a zone at UTC+5:30 gives
        // 19800000 / 60000 = 330 minutes.
        val dataAttr = BleDataAttributes(
                characteristicId = characteristicNoBase.toUpperCase(Locale.ROOT),
                deviceName = gattCallback.deviceName,
                individualId = handler.dataManager.nutritionService.individualId,
                tzOffsetMins = TimeZone.getDefault().getOffset(Date().time) / 60000,
                data = postValues.map { it.toUnsigned() })
        // The upload runs in a coroutine, so this method returns before the request finishes.
        // runCatching stops upload errors from reaching the caller.
        handler.presenter.launch {
            runCatching {
                val data = PostRequest(PostRecord("device-bledata", dataAttr))
                handler.dataManager.sessionStore
                        .integratorApi
                        .uploadBleData(data)
                        .await()
            }.onSuccess { result ->
                if (result.series.size > 0) {
                    // Only a non-empty result series is broadcast, tagged with the device name.
                    handler.broadcastRecord(result.series, gattCallback.deviceName)
                }
            }.onFailure { e ->
                handler.dataManager.analytics.recordApiError(e)
                Logger.logError(e)
            }
        }
    }

    /**
     * Each byte array is converted on its own, and the outer list order is kept.
     */
    protected fun updateIntegratorMultiValues(characteristic: BluetoothGattCharacteristic, postValues: List<ByteArray>) {
        val handler = gattCallback.handler
        // 16-bit short id taken out of the 128-bit characteristic UUID
        val characteristicNoBase = characteristic.uuid.toString().subSequence(4,8).toString()

        val dataAttr = BleDataMultiValuesAttributes(
                characteristicId = characteristicNoBase.toUpperCase(Locale.ROOT),
                deviceName = gattCallback.deviceName,
                individualId = handler.dataManager.nutritionService.individualId,
                tzOffsetMins = TimeZone.getDefault().getOffset(Date().time) / 60000,
                data = MultiValues(postValues.map { it.map { b -> b.toUnsigned() } }))
        handler.presenter.launch {
            runCatching {
                val data = PostRequest(PostRecord("device-bledata", dataAttr))
                handler.dataManager.sessionStore
                        .integratorApi
                        .uploadBleMultiValuesData(data)
                        .await()
            }.onSuccess { result ->
                if (result.series.size > 0) {
                    handler.broadcastRecord(result.series, gattCallback.deviceName)
                }
            }.onFailure { e ->
                handler.dataManager.analytics.recordApiError(e)
                Logger.logError(e)
            }
        }
    }

    abstract fun onCharacteristicNotified(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic)

    /**
     * A byte of 0xFF reads as -1 and becomes 255, while values from 0 to 127 stay unchanged.
     */
    protected fun Byte.toUnsigned(): Int = toInt().let { if (it < 0) it + 256 else it }
}
