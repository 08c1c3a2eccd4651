/*
 * Holds the device list as LiveData for observers; it starts with no value.
 */
package app.ble

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeviceListViewModel : ViewModel() {

    val devices: MutableLiveData<ArrayList<BleDevice>> = MutableLiveData<ArrayList<BleDevice>>()

}
