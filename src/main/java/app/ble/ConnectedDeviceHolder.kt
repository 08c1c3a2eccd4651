/*
 * Bundles an open BluetoothGatt connection with its GattCallback, kept as one value.
 */
package app.ble

import android.bluetooth.BluetoothGatt

data class ConnectedDeviceHolder(
    val gatt: BluetoothGatt,
    val callback: GattCallback,
)
