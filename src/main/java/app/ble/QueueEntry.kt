/*
 * Pairs a queued BleOperation with the characteristic it acts on.
 */
package app.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.melmenex.myhealth.util.ble.BleOperation

data class QueueEntry(
    val operation: BleOperation,
    val characteristic: BluetoothGattCharacteristic,
)
