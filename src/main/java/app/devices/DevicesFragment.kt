/*
 * Shows the user's connected devices as a list of type sections and routes user actions to a
 * DevicesPresenter. The presenter is injected in onCreate, attached in onResume and detached in
 * onPause, and it drives the screen through the DevicesView methods implemented here. BLE device
 * updates arrive from the Bluetooth manager's view model, are stored in bleDevices and reported to
 * the presenter, which reads them back through getDevicePairs. DeviceAdapter holds no data of its
 * own: count, view type and binding all come from the presenter.
 */
package app.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.BleDevice
import app.ble.BleDeviceType
import app.ble.DeviceTypeRegistry
import app.connection.DeviceTypeItemView
import app.wizard.model.ConnectDeviceFragment
import com.melmenex.myhealth.MainActivity
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import devices.oauth.OAuthTypeFragment
import navigation.Navigator

class DevicesFragment: ImagePickerFragment(), DevicesView {
    class DeviceViewHolder(
        val view: DeviceTypeItemView
    ): RecyclerView.ViewHolder(view)

    class DeviceAdapter(
        private val presenter: DevicesPresenter
    ): RecyclerView.Adapter<DeviceViewHolder>() {
        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            // The position is set before binding so the item view has its row when the presenter
            // fills it.
            holder.view.position = position
            presenter.bindTypeItem(holder.view, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            return DeviceViewHolder(DeviceTypeItemView(parent, viewType, presenter))
        }

        override fun getItemCount(): Int {
            return presenter.getTypeCount()
        }

        override fun getItemViewType(position: Int): Int {
            // The presenter's type index becomes the view type, which onCreateViewHolder passes
            // into each DeviceTypeItemView.
            return presenter.getTypeIndex(position)
        }
    }

    /**
     * Set by the dependency injector in onCreate and read through presenterOrNull, which returns
     * null if injection never ran, for example when no host activity was present.
     */
    lateinit var injectedPresenter: DevicesPresenterImpl

    private var bleDevices = ArrayList<BleDevice>()

    /**
     * Resolved on every access, so it is null when the host is not a MainActivity, and every
     * scanning call is then skipped.
     */
    private val deviceManager
        get() = (hostActivity as? MainActivity)?.bluetoothManager

    /**
     * These view getters search the current view on each access and yield null before onCreateView
     * or after the view is destroyed, hence the safe calls throughout.
     */
    private val connectButton
        get() = view?.findViewById<View>(R.id.devicesFragmentConnect) as? ButtonView

    private val connectedLabel
        get() = view?.findViewById<View>(R.id.devicesFragmentConnectedLabel) as? BetterTextView

    private val emptyImage
        get() = view?.findViewById<View>(R.id.devicesFragmentEmptyImage) as? ImageView

    private val emptyLabel
        get() = view?.findViewById<View>(R.id.devicesFragmentEmptyLabel) as? BetterTextView

    private val presenterOrNull: DevicesPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    private val list
        get() = view?.findViewById<View>(R.id.devicesFragmentList) as? RecyclerView

    override val headerView: HeaderView?
        get() = view?.findViewById<View>(R.id.devicesFragmentHeader) as? HeaderView

    private fun onBleDevicesChanged(devices: ArrayList<BleDevice>) {
        // Kept even when no presenter is injected; the presenter reads it later through
        // getDevicePairs.
        bleDevices = devices
        presenterOrNull?.onDevicesLoaded()
    }

    // DevicesView

    override fun connectDevice(device: BleDevice) {
        deviceManager?.removeDevice(device)
    }

    override fun getDevicePairs(): List<Pair<BleDevice, BleDeviceType>> {
        // Each call builds a fresh registry and pairs every stored device with the type found for
        // its type string.
        val deviceTypeRegistry = DeviceTypeRegistry()
        return bleDevices.map { it -> Pair(it, deviceTypeRegistry.findByDeviceName(it.type)) }
    }

    override fun showAddDeviceScreen() {
        hostActivity?.let {
            it.replaceFragment(ConnectDeviceFragment())
        }
    }

    override fun showDeviceType(type: String) {
        hostActivity?.let {
            val deviceTypeFragment = OAuthTypeFragment.newInstance(type)
            it.replaceFragment(deviceTypeFragment)
        }
    }

    override fun startScanning() {
         deviceManager?.startScan2()
    }

    override fun stopScanning() {
        deviceManager?.stopScan2()
    }

    override fun showEmptyState(visible: Boolean) {
        // When visible is true, the empty label and image appear and the list and its heading
        // hide; false shows the reverse.
        connectedLabel?.let { it.setVisible(!visible) }
        list?.let { it.setVisible(!visible) }
        emptyLabel?.let { it.setVisible(visible) }
        emptyImage?.let { it.setVisible(visible) }
    }

    override fun refreshList() {
        list?.adapter?.notifyDataSetChanged()
    }

    // Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hostActivity?.let {
            it.di.injectDevicesFragment(this)

            val observer = Observer<ArrayList<BleDevice>> { devices ->
                onBleDevicesChanged(devices)
            }

            // The observer is tied to the fragment's lifecycle, not the fragment's view, so updates
            // may come while no view exists.
            deviceManager?.viewModel?.devices?.observe(this, observer)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.devices_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivity?.let {
            headerView?.bind(it, localize(R.string.connectDevices))
        }

        // The adapter is installed only when the presenter was injected and a context exists;
        // otherwise the list has no adapter and refreshList does nothing.
        presenterOrNull?.let { presenter ->
            context?.let {
                list?.apply {
                    layoutManager = LinearLayoutManager(it)
                    adapter = DeviceAdapter(presenter)
                }
            }
        }
        connectButton?.apply {
            text = localize(R.string.devicesConnectNewButton)
            setOnClickListener {
                presenterOrNull?.onConnectNewClicked()
            }
        }

        connectedLabel?.text = localize(R.string.devicesConnected)
        emptyLabel?.text = localize(R.string.devicesConnectedEmpty)
    }

    override fun onResume() {
        super.onResume()
        presenterOrNull?.attach(this)
    }

    override fun onPause() {
        super.onPause()

        presenterOrNull?.detach()
        // Scanning is stopped on every pause, so a scan started while resumed does not outlive the
        // pause.
        stopScanning()
    }

    // Navigator

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)

        when (request.target) {
            Navigator.NavigationTarget.AddDevice -> {
                showAddDeviceScreen()
                // The request is cleared after handling so it is not acted on again.
                hostActivity?.clearActiveNavigatorRequest()
            }
            Navigator.NavigationTarget.ConnectedDevices -> {
                // Already here
                hostActivity?.clearActiveNavigatorRequest()
            }
            else -> {}
        }
    }
}
