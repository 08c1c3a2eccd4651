/*
 * Operations the devices presenter calls on its screen: supplying BLE devices paired with their
 * types, refreshing the list, navigating, scanning and toggling the empty state.
 */
package app.devices

import app.ble.BleDevice
import app.ble.BleDeviceType
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface DevicesView: InternalNameProvider, ErrorHandler {
    fun getDevicePairs(): List<Pair<BleDevice, BleDeviceType>>
    fun refreshList()
    fun showAddDeviceScreen()
    fun showDeviceType(type: String)
    fun connectDevice(device: BleDevice)
    fun startScanning()
    fun stopScanning()
    fun showEmptyState(visible: Boolean)
}
