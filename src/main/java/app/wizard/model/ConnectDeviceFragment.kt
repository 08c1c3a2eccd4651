/*
 * Runs a device-connection wizard screen in which a presenter drives every view. User clicks and
 * text changes go to presenter callbacks, and the presenter answers through the ConnectDeviceView
 * methods to show or hide views, set texts, ask for permissions and navigate. The presenter is
 * injected in onCreate, attached in onResume and detached in onPause. A receiver for
 * "BluetoothDeviceConnected" is registered over the same span, so its events only reach the
 * presenter while the fragment is resumed. Barcode scan results are held in two fields and
 * replayed on the next onResume, and a nested adapter builds the device-type list entirely from
 * presenter queries.
 */
package app.wizard.model

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.BluetoothHandler
import app.connection.DeviceTypeItemView
import app.tour.CustomDialog
import com.airbnb.lottie.LottieAnimationView
import com.melmenex.myhealth.MainActivity
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.barcode.BarcodeScanActivity
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.openInDefaultBrowser
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.setButtonViewTextAndClick
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R
import navigation.Navigator.NavigationTarget
import oscontrols.OsControlsFactory
import permissions.PermissionStatus

/**
 * Wizard for connecting devices
 */
class ConnectDeviceFragment : ImagePickerFragment(), ConnectDeviceView {
    /**
     * Set by the dependency injector in onCreate. Reading it before injection throws, so the rest
     * of the class reads it only through presenter.
     */
    lateinit var injectedPresenter: ConnectDevicePresenter

    /**
     * Null until injection has run, for example when hostActivity was null in onCreate. In that
     * case every presenter?. call below quietly does nothing.
     */
    private val presenter: ConnectDeviceContract? get() = if (this::injectedPresenter.isInitialized) injectedPresenter else null
    /**
     * Created in onCreate together with injection. While it is null, confirmPermissions shows no
     * dialog and never calls its answer callback.
     */
    private var dialogs: CustomDialog? = null

    /**
     * Set when the scan activity returns cancelled and consumed once in onResume. The result
     * arrives while the presenter is detached, so it cannot be forwarded at once.
     */
    private var scanCancelled: Boolean = false
    /**
     * Holds the scanned data string until onResume hands it to the presenter. A second result that
     * arrives before the next resume replaces the first one.
     */
    private var pendingBarcode: String? = null

    override fun onResume() {
        super.onResume()
        // Paired with unregisterReceiver in onPause, so broadcasts are only handled while the
        // fragment is resumed.
        broadcastManager?.registerReceiver(deviceConnectedReceiver, IntentFilter("BluetoothDeviceConnected"))
        logDebug("calling presenter?.attach(this)")
        presenter?.attach(this)

        // Deferred results are replayed only after attach, so the presenter can respond through
        // this view. The flag is cleared first so a later resume does not call onCancel again.
        if (scanCancelled) {
            scanCancelled = false
            presenter?.onCancel()
        }

        // Cleared before the call, so each scanned value is delivered to onOauthItemClicked once.
        pendingBarcode?.let {
            pendingBarcode = null
            presenter?.onOauthItemClicked(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes onResume: the receiver is removed and the presenter detached, so no presenter
        // calls come from this fragment until the next resume.
        broadcastManager?.unregisterReceiver(deviceConnectedReceiver)
        logDebug("calling presenter?.detach()")
        presenter?.detach()
    }

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)

        // Reapplies the OS controls theme once the fragment's animation has ended.
        hostActivity?.osControls?.applyTheme(OsControlsFactory.create())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looping is set here once, so any animation that showWarning loads later also repeats.
        animationView?.loop(true)

        listTitleView?.setText(localize(R.string.connectDeviceTitle))

        // The list is wired only when the presenter, the context and the list view all exist.
        // Otherwise the RecyclerView has no adapter, and showWaiting's refresh does nothing.
        presenter?.let { currentPresenter ->
            context?.let { ctx ->
                listView?.let {
                    it.layoutManager = LinearLayoutManager(ctx)
                    it.adapter = DeviceListAdapter(currentPresenter)
                }
            }
        }

        // Default error text. showDeviceName falls back to the same string when it gets a null
        // name.
        errorMessageView?.setText(localize(R.string.bleWizardFailedStep1))

        // Each button forwards to exactly one presenter callback and keeps no logic here. The
        // presenter decides what each click means: list cancel goes to onRetry, wizard cancel to
        // onPoll, back to onConnect and done to onStop.
        listCancelButton?.setOnClickListener {
            presenter?.onRetry()
        }

        cancelButton?.setOnClickListener {
            presenter?.onPoll()
        }

        backButton?.setOnClickListener {
            presenter?.onConnect()
        }

        doneButton?.setOnClickListener {
            presenter?.onStop()
        }

        // The helper sets the label and the click action together, and the click goes to
        // presenter.onDone.
        moreHelpButton?.let { v ->
            v.setButtonViewTextAndClick(localize(R.string.bleWizardMoreHelpButton)) {
                presenter?.onDone()
            }
        }

        nextButton?.setOnClickListener {
            // This calls the presenter's own onResume callback, not the fragment lifecycle method.
            presenter?.onResume()
        }

        // Every text change is passed on, so the presenter sees each partial entry as it is typed,
        // not just the final value.
        barcodeInputView?.setOnTextChangeListener { value -> presenter?.onDeviceSelected(value) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.connect_device_fragment, container, false)
    }

    /**
     * Hides the barcode title and input, and closes the soft keyboard that may still be open for
     * that input.
     */
    override fun showTimeout() {
        barcodeInputView?.hideView()
        barcodeTitleView?.hideView()
        activity?.hideKeyboard()
    }

    override fun setTitle(title: String) {
        logDebug("setTitle(\"$title\")")

        titleView?.setText(title)
    }

    /**
     * progress is a percentage of the track's layout-parameter width, not its measured width. For
     * example, a track width of 400 with progress 25 gives a bar width of 100. A width of 301 at
     * 33 gives 99.33, which toInt cuts to 99.
     */
    override fun showStep(progress: Int) {
        logDebug("showProgress($progress)")

        progressTrackView?.let { track ->
            track.showView()

            progressView?.let { bar ->
                val width: Double = track.layoutParams.width.toDouble() * (progress / 100.0)

                bar.layoutParams.width = width.toInt()
                bar.showView()
                // Needed because changing layoutParams.width alone does not trigger a new layout
                // pass.
                bar.requestLayout()
            }
        }
    }

    override fun showErrorMessage(subtitle: String) {
        // Called without ?. on a nullable view, so setTextOrHide is an extension that accepts a
        // null receiver.
        subtitleView.setTextOrHide(subtitle)
    }

    override fun hideSubtitle() {
        subtitleView?.hideView()
    }

    override fun showFinished() {
        // Delegates to MainActivity's Bluetooth handler, so nothing happens when the host is
        // another activity.
        mainNavigator?.startScan2()
    }

    override fun showCancelled() {
        errorIcon?.hideView()
    }

    override fun showDeviceName(name: String?) {
        // A null name falls back to the same localized text that onViewCreated set.
        errorMessageView?.setText(name ?: localize(R.string.bleWizardFailedStep1))
        errorMessageView?.showView()
    }

    override fun hideErrorMessage() {
        errorMessageView?.hideView()
    }

    override fun showReady() {
        moreHelpButton?.showView()
    }

    override fun hideMoreHelp() {
        moreHelpButton?.hideView()
    }

    override fun showPollTimeout() {
        // Sends the user to the app's system settings through the fragment's permissions helper.
        permissions?.openAppSettings()
    }

    /**
     * Reports the fine-location permission status, or DENIED when there is no host activity or
     * permissions object.
     */
    override val device: PermissionStatus get() {
        return hostActivity?.permissions?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ?: PermissionStatus.DENIED
    }

    override fun showNoDevices() {
        // Only GRANTED leads to presenter.onDisconnect. Any other answer leaves the wizard as it
        // is.
        permissions?.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION) {
            if (it == PermissionStatus.GRANTED) {
                presenter?.onDisconnect()
            }
        }
    }

    override fun showPermissionRequest() {
        mainNavigator?.stopScan2()
    }

    override fun showSuccess() {
        footerLayout?.hideView()
    }

    override fun showSyncing() {
        doneButton?.hideView()
    }

    override fun hideMessage() {
        // Hides all five step lines. showSteps can fill them and reveal them again.
        listOf(step1View, step2View, step3View, step4View, step5View).forEach {
            it?.hideView()
        }
    }

    /**
     * Each step line gets its own string. Only step1 is non-null in the signature.
     */
    override fun showSteps(step1: String, step2: String?, step3: String?, step4: String?, step5: String?) {
        step1View.setTextOrHide(step1)
        step2View.setTextOrHide(step2)
        step3View.setTextOrHide(step3)
        step4View.setTextOrHide(step4)
        step5View.setTextOrHide(step5)
    }

    override fun showConnected(type: String, manufacturer: String, lastSyncLabel: String?, lastSync: String?) {
        connectedTypeView?.setText(type)
        connectedManufacturerView?.setText(manufacturer)
        // The last-sync label and value use setTextOrRender, while type and manufacturer are set
        // directly.
        connectedLastSyncLabel?.setTextOrRender(lastSyncLabel)
        connectedLastSyncView?.setTextOrRender(lastSync)
        connectedWrapper?.showView()
    }

    override fun showRestart() {
        connectedWrapper?.hideView()
    }

    override fun showAuthUrl(nextLabel: String) {
        nextButton?.text = nextLabel
        footerLayout?.showView()
    }

    override fun dismissDialog() {
        // Adds the keep-screen-on window flag. showDisconnected clears the same flag, so the two
        // calls must be paired.
        hostActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun showDisconnected() {
        hostActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Sets the title, reveals the input and sets its hint label. The input's text changes then
     * flow to presenter.onDeviceSelected.
     */
    override fun showPair(title: String, hint: String) {
        barcodeTitleView?.setTextOrHide(title)
        barcodeInputView?.showView()
        barcodeInputView?.label = hint
    }

    override fun showLink(text: String) {
        // Shows the given text as the barcode input's error message.
        barcodeInputView?.error = text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to happen here, before onViewCreated builds the list adapter from the
        // presenter. If there is no host activity, neither the presenter nor dialogs are set.
        hostActivity?.also { activityhost ->
            activityhost.di.injectConnectDeviceFragment(this)

            // The dialog uses the host activity and the localizer from the same injector.
            dialogs = CustomDialog(activityhost, activityhost.di.getLocalizer())
        }
    }

    override fun showToast(url: String) {
        // Opens the given URL in the default browser through the host activity.
        hostActivity?.openInDefaultBrowser(url)
    }

    override fun showWaiting() {
        // Rebinds the whole list, because the adapter reads its count, types and contents from the
        // presenter each time.
        listView?.adapter?.notifyDataSetChanged()
    }

    override fun showIdle() {
        wrapperLayout?.showView()
    }

    override fun hideWizard() {
        wrapperLayout?.hideView()
    }

    override fun confirmPermissions(deviceNames: List<String>, onAnswer: (Boolean) -> Unit) {
        val pluralTitle = localize(R.string.bleDeviceModelCheckTitlePlural)

        // The singular title is used only for exactly one name. Zero names, or two or more, get
        // the plural title. For example, ["A","B"] gives the plural title with the message "A\nB".
        val title = if (deviceNames.size == 1) localize(R.string.bleDeviceModelCheckTitleSingular) else pluralTitle
        // Each button closes the dialog first and then reports its answer, so onAnswer runs once
        // per shown dialog.
        dialogs?.also { dialog -> dialog.showQuestion(title = title, message = deviceNames.joinToString("\n"), cancelText = localize(R.string.bleDeviceModelCheckCancelLabel), confirmText = localize(R.string.bleDeviceModelCheckConfirmLabel), cancelAction = { dialog.close(); onAnswer(false) }, confirmAction = { dialog.close(); onAnswer(true) }) }
    }

    /**
     * onActivityResult and startActivityForResult are deprecated in AndroidX fragments, which is
     * why the warning is suppressed.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent:Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // 101 matches the request code that setProgress uses to start the scanner. Results are
        // only stored here, because the presenter was detached in onPause while the scanner
        // covered this fragment.
        when (requestCode) {
            // barcode scan request
            101 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // An OK result with no dataString is dropped, and result codes other than
                        // OK and CANCELED are ignored.
                        intent?.dataString?.let { data ->
                            pendingBarcode = data
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        scanCancelled = true
                    }
                }
            }
        }
    }

    override fun showMessage(label: String) {
        // Sets the label first and then reveals the done button.
        doneButton?.let {
            it.text = label
            it.showView()
        }
    }

    override fun isBluetoothEnabled(): Boolean {
        // Returns false on devices without a Bluetooth adapter, where getDefaultAdapter returns
        // null.
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
    }

    override fun showWizardPages() {
        errorIcon?.showView()
    }

    override fun showEmpty() {
        listWrapper?.showView()
    }

    override fun showDevices() {
        // Hides both the progress track and the bar, which showStep had revealed together.
        progressTrackView?.hideView()
        progressView?.hideView()
    }

    override fun showLoading6() {
        listWrapper?.hideView()
    }

    /**
     * fileName is an animation asset name that is loaded into the animation view, shown and
     * played. It keeps looping because of the setting in onViewCreated.
     */
    override fun showWarning(fileName: String) {
        animationView?.let {
            it.setAnimation(fileName)
            it.showView()
            it.playAnimation()
        }
    }

    override fun hideAnimation() {
        animationView?.hideView()
    }

    override fun close() {
        // Leaves the wizard by popping the host's back stack through its helper.
        hostActivity?.popBackStackIfPossible(true)
    }

    /**
     * Asks for camera permission first. Only GRANTED starts the scanner, with maxAttempts passed
     * into its intent, and the result comes back through onActivityResult with code 101.
     */
    override fun setProgress(maxAttempts: Int) {
        hostActivity?.let {
            it.permissions.requestPermission(Manifest.permission.CAMERA) { state ->
                when (state) {
                    PermissionStatus.GRANTED -> {
                        startActivityForResult(BarcodeScanActivity.createIntent(it, maxAttempts, true), 101)
                    }
                    else -> {}
                }
            }
        }
    }

    override fun showOauthLoading() {
        // Asks the host activity to navigate to the DorreZa target.
        hostActivity?.sendNavigationRequest(NavigationTarget.DorreZa)
    }

    private val deviceConnectedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Passes the broadcast's "name" extra to presenter.onError, or an empty string when the
        // extra or the intent is missing.
        override fun onReceive(context: Context?, intent: Intent?) {
            presenter?.onError(intent?.getStringExtra("name") ?: "")
        }
    }

    /**
     * Null unless the host is a MainActivity. startScan2 and stopScan2 calls are skipped in that
     * case.
     */
    private val mainNavigator: BluetoothHandler? get() { return (hostActivity as? MainActivity)?.bluetoothManager }
    /**
     * This and the view getters below it look the view up on every access. They return null when
     * there is no view, or when the view is not of the expected type.
     */
    private val titleView: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardTitle) as? BetterTextView }
    private val subtitleView: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardSubtitle) as? BetterTextView }
    private val progressTrackView: View? get() { return view?.findViewById(R.id.connectDeviceFragmentWizardProgressTrack) }
    private val progressView: View? get() { return view?.findViewById(R.id.connectDeviceFragmentWizardProgress) }
    private val step1View: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardStep1) as? BetterTextView }
    private val step2View: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardStep2) as? BetterTextView }
    private val step3View: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardStep3) as? BetterTextView }
    private val step4View: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardStep4) as? BetterTextView }
    private val step5View: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardStep5) as? BetterTextView }
    private val errorIcon: ImageView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardErrorIcon) as? ImageView }
    private val errorMessageView: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardErrorMessage) as? BetterTextView }
    private val animationView: LottieAnimationView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardAnimation) as? LottieAnimationView }
    private val wrapperLayout: LinearLayout? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardWrapper) as? LinearLayout }
    private val footerLayout: LinearLayout? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardFooter) as? LinearLayout }
    private val listCancelButton: ImageButton? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentListCancel) as? ImageButton }
    private val cancelButton: ImageButton? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardCancel) as? ImageButton }
    private val backButton: ImageButton? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardBack) as? ImageButton }
    private val moreHelpButton: ButtonView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardMoreHelp) as? ButtonView }
    private val nextButton: ButtonView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardNext) as? ButtonView }
    private val barcodeTitleView: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardBarcodeTitle) as? BetterTextView }
    private val barcodeInputView: TextInputView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardBarcodeInput) as? TextInputView }
    private val listTitleView: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentListTitle) as? BetterTextView }
    private val listWrapper: LinearLayout? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentListWrapper) as? LinearLayout }
    private val listView: RecyclerView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentList) as? RecyclerView }
    private val connectedWrapper: LinearLayout? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardConnectedWrapper) as? LinearLayout }
    private val connectedTypeView: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardConnectedType) as? BetterTextView }
    private val connectedManufacturerView: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardConnectedManufacturer) as? BetterTextView }
    private val connectedLastSyncLabel: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardConnectedLastSyncLabel) as? BetterTextView }
    private val connectedLastSyncView: BetterTextView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardConnectedLastSync) as? BetterTextView }
    private val doneButton: ButtonView? get() { return view?.findViewById<View>(R.id.connectDeviceFragmentWizardDone) as? ButtonView }

    /**
     * Provides recycler view item catalog for BLE devices
     */
    class DeviceListAdapter(private val presenter: ConnectDeviceContract): RecyclerView.Adapter<DeviceViewHolder>() {
        /**
         * The item count comes straight from the presenter, so showWaiting must be called after
         * the presenter's data changes.
         */
        override fun getItemCount(): Int {
            return presenter.getTypeCount()
        }

        /**
         * The presenter's type index becomes the RecyclerView view type. onCreateViewHolder passes
         * it on to DeviceTypeItemView.
         */
        override fun getItemViewType(position: Int): Int {
            return presenter.getTypeIndex(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            // Each item view gets the presenter and its type, so it can report interactions back
            // without going through this fragment.
            return DeviceViewHolder(DeviceTypeItemView(parent, viewType, presenter))
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            // The row position is stored on the recycled item view before binding, so the view
            // always holds its current row.
            holder.view.position = position
            presenter.bindTypeItem(holder.view, position)
        }
    }

    /**
     * View holder for a device type item
     */
    class DeviceViewHolder(val view: DeviceTypeItemView) : RecyclerView.ViewHolder(view)

    companion object
}
