/*
 * Runs a camera barcode scanner screen with an optional manual-entry form, and returns the scanned
 * or typed value to the caller as the activity result. Dagger injects the presenter in onCreate.
 * onResume attaches it with the formats and allowManual extras, and onPause detaches it. The
 * presenter drives the screen through the view interface: showCodeLength builds a detector and
 * camera source and passes each non-empty detection back through setInput, while most other
 * overrides fade one view in or out. setInputText finishes with RESULT_OK and the value as Uri
 * data, and close finishes with RESULT_CANCELED; both first set the flash mode to off.
 */
package com.melmenex.myhealth.util.barcode

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.MelmenexApp
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.extractCamera
import com.melmenex.myhealth.util.hideWithFade
import com.melmenex.myhealth.util.setButtonViewTextAndClick
import com.melmenex.myhealth.util.showWithFade
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import app.barcode.BarcodeManualInputPresenter
import app.barcode.BarcodeManualInputPresenterImpl
import app.barcode.BarcodeManualInputView
import app.di.AppComponent
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import logging.Logger
import javax.inject.Inject

class BarcodeScanActivity : AppCompatActivity(), BarcodeManualInputView {

    /**
     * Filled by di.injectBarcodeScanActivity in onCreate, and read only through scanPresenter.
     */
    @Inject
    lateinit var injectedPresenter: BarcodeManualInputPresenterImpl

    /**
     * Replaced on each showCodeLength call after the previous source is released, and released and
     * cleared in onDestroy.
     */
    private var cameraSource: CameraSource? = null

    /**
     * Set in surfaceCreated and cleared in hideKeyboard; showCodeLength starts the camera only
     * while this is non-null.
     */
    private var surfaceHolder: SurfaceHolder? = null

    /**
     * The cast throws if the application object is not a MelmenexApp.
     */
    val di: AppComponent get() = (application as MelmenexApp).daggerComponent
    override val internalName get() = BarcodeScanActivity::class.java.name
    /**
     * Yields null until injection has run, so every presenter call made through ?. is skipped
     * instead of throwing UninitializedPropertyAccessException.
     */
    private val scanPresenter: BarcodeManualInputPresenter?
        get() = if (::injectedPresenter.isInitialized) {
            injectedPresenter
        } else {
            null
        }

    // Expected code length per barcode format mask
    private val attemptLimits = mapOf(
        21 to 15,
        1536 to 12
    )

    // region - views

    private val cameraView get() = findViewById<View>(R.id.activityBarcodeScanCamera) as? SurfaceView
    /**
     * Each of these getters runs findViewById on every access and yields null if the id is missing
     * or the view has another type, so all callers use ?.
     */
    private val cancelButton get() = findViewById<View>(R.id.activityBarcodeScanCancel) as? ImageButton
    private val flashMessageView get() = findViewById<View>(R.id.activityBarcodeScanToggleFlashMessage) as? BetterTextView
    private val manualButton get() = findViewById<View>(R.id.activityBarcodeScanManualButton) as? ButtonView
    private val manualCancelButton get() = findViewById<View>(R.id.activityBarcodeScanManualCancel) as? ButtonView
    private val manualTitleView get() = findViewById<View>(R.id.activityBarcodeScanManualTitle) as? BetterTextView
    private val manualValueInput get() = findViewById<View>(R.id.activityBarcodeScanManualValue) as? TextInputView
    private val manualSubmitButton get() = findViewById<View>(R.id.activityBarcodeScanManualSubmit) as? ButtonView
    private val orCard get() = findViewById<View>(R.id.activityBarcodeScanOrCard) as? MaterialCardView
    private val orLabel get() = findViewById<View>(R.id.activityBarcodeScanOrLabel) as? BetterTextView
    private val scanWindow get() = findViewById<View>(R.id.activityBarcodeScanWindow) as? MaterialCardView
    private val titleCard get() = findViewById<View>(R.id.activityBarcodeScanTitleCard) as? MaterialCardView
    private val titleView get() = findViewById<View>(R.id.activityBarcodeScanTitle) as? BetterTextView
    private val toggleFlashButton get() = findViewById<View>(R.id.activityBarcodeScanToggleFlash) as? ImageButton
    private val toggleFlashCard get() = findViewById<View>(R.id.activityBarcodeScanToggleFlashCard) as? MaterialCardView

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes before any listener or onResume can reach scanPresenter; without it
        // those calls silently do nothing.
        di.injectBarcodeScanActivity(this)
        setContentView(R.layout.activity_barcode_scan)

        // region - onClicks

        cancelButton?.setOnClickListener { scanPresenter?.onCloseClicked() }

        cameraView?.holder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The holder is stored before the presenter is notified, so a showCodeLength that
                // follows can start the camera on it.
                surfaceHolder = holder
                scanPresenter?.onCodeLengthChanged()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Losing the surface is reported to the presenter's onPause; the camera source
                // itself is not released here.
                scanPresenter?.onPause()
            }
        })

        // endregion

        // region - localizations

        titleView?.text = localize(R.string.barcodeScannerTitle)
        orLabel?.text = localize(R.string.barcodeScannerOrLabel)
        // The manual button starts the presenter's manual-entry flow through onStart.
        manualButton?.setButtonViewTextAndClick(localize(R.string.barcodeScannerManualButton)) { scanPresenter?.onStart() }
        flashMessageView?.text = localize(R.string.barcodeScannerFlashlightToggleMessage)
        toggleFlashButton?.setOnClickListener { scanPresenter?.toggleTorch() }
        manualTitleView?.text = localize(R.string.barcodeScannerManualTitle)
        manualValueInput?.label = localize(R.string.barcodeScannerManualInputLabel)
        // Every text change passes the new text to the presenter's clearInput.
        manualValueInput?.setOnTextChangeListener { scanPresenter?.clearInput(it) }
        manualSubmitButton?.setButtonViewTextAndClick(localize(R.string.barcodeScannerManualSubmitButton)) { scanPresenter?.validateInput() }
        // Manual cancel asks the presenter to restore its default layout rather than closing the
        // screen.
        manualCancelButton?.setButtonViewTextAndClick(localize(R.string.barcodeScannerManualCancelButton)) { scanPresenter?.applyDefaultLayout() }

        // endregion
    }

    override fun onPause() {
        super.onPause()
        // Detaching here pairs with attach in onResume, so each resume attaches again with freshly
        // read extras.
        scanPresenter?.detach()
    }

    override fun onDestroy() {
        // The camera source is released before super.onDestroy and then nulled, so nothing later
        // reuses a released source.
        cameraSource?.release()
        cameraSource = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The fallbacks 1536 and false match createIntent's defaults, so missing extras or a null
        // intent behave like a default factory call.
        val formats = intent?.getIntExtra("com.melmenex.myhealth.util.barcode.formats", 1536) ?: 1536
        val allowManual = intent?.getBooleanExtra("com.melmenex.myhealth.util.barcode.allowManual", false) ?: false
        scanPresenter?.attach(this, formats, allowManual)
    }

    override fun close() {
        setResult(Activity.RESULT_CANCELED)
        closeScanner()
    }

    /**
     * Looks up the formats mask in attemptLimits: 1536 gives 12, 21 gives 15, and any other mask
     * such as 7 falls back to 0xf, which is 15.
     */
    override fun getExpectedLength(formats: Int): Int {
        return attemptLimits.getOrElse(formats) {
            0xf
        }
    }

    override fun setInputText(value: String) {
        // The value is put in the result intent's data as a Uri; Uri.parse does not reject
        // malformed text.
        setResult(Activity.RESULT_OK, Intent().apply { data = Uri.parse(value) })
        closeScanner()
    }

    override fun setBackgroundColor(res: Int) {
        window.statusBarColor = ContextCompat.getColor(this, res)
    }

    override fun setTextColor(res: Int) {
        cancelButton?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, res))
    }

    override fun clearInputFocus() {
        // Clearing FLAG_KEEP_SCREEN_ON lets the screen time out again; keepScreenOn below sets the
        // same flag.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun keepScreenOn() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun hideKeyboard() {
        // Stops the camera and forgets the surface, so a later showCodeLength won't start the
        // camera until surfaceCreated stores a holder again.
        cameraSource?.stop()
        surfaceHolder = null
    }

    /**
     * Lint's permission check is suppressed; no camera permission is checked before source.start.
     */
    @SuppressLint("MissingPermission")
    override fun showCodeLength(formats: Int) {
        // Detector limited to the requested barcode formats.
        cameraSource?.release()
        // The release just above keeps repeated calls from holding two sources on the camera.
        val detector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(formats)
            .build()

        // Camera source feeding the detector, with autofocus.
        val source = CameraSource.Builder(this, detector)
            .setAutoFocusEnabled(true)
            .build()

        // For each processed frame, only the item at index 0 of the detections is used, so with
        // two barcodes in view the other one is dropped.
        detector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() = Unit

            override fun receiveDetections(streams: Detector.Detections<Barcode>?) {
                val firstStream = streams?.detectedItems?.let { detection ->
                    (0 until detection.size()).map { detection.valueAt(it) }.firstOrNull()
                }

                // A missing item or a null or empty rawValue becomes "" and is ignored, and a code
                // seen across several frames reaches setInput once per frame.
                val value = firstStream?.rawValue ?: ""
                if (value.isNotEmpty()) {
                    scanPresenter?.setInput(value)
                }
            }
        })

        // Without a surface the new source is kept but not started.
        surfaceHolder?.let { source.start(it) }
        cameraSource = source
    }

    override fun setTorchBackground(resId: Int) {
        toggleFlashButton?.setBackgroundResource(resId)
    }

    override fun showTorchButton() {
        orCard?.let(View::showWithFade)
    }

    override fun hideTorchButton() {
        // Hides the camera preview; showManualEntry fades it back in.
        cameraView?.let(View::hideWithFade)
    }

    override fun isKeyboardVisible(): Boolean {
        // Reports whether the device has a camera flash, not anything about the keyboard.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    override fun showKeypad() {
        scanWindow?.let(View::showWithFade)
    }

    override fun hideFooter() {
        manualValueInput?.let(View::showWithFade)
    }

    override fun showEditHint() {
        manualButton?.let(View::showWithFade)
    }

    /**
     * The ?: Unit makes the expression body return Unit when the card is missing.
     */
    override fun showKeyboardHint() = toggleFlashCard?.let(View::showWithFade) ?: Unit

    override fun hideErrorState() {
        manualTitleView?.let(View::showWithFade)
    }

    override fun showErrorState() {
        toggleFlashCard?.let(View::hideWithFade)
    }

    override fun showError(toastMessage: String) {
        // Sets the error text shown on the manual input field.
        manualValueInput?.error = toastMessage
    }

    override fun showFooter() {
        manualValueInput?.let(View::hideWithFade)
    }

    override fun hideDescription() {
        titleCard?.let(View::hideWithFade)
    }

    override fun hideHeader() {
        manualCancelButton?.let(View::showWithFade)
    }

    override fun showDescription() {
        manualButton?.let(View::hideWithFade)
    }

    override fun showHelp() {
        manualSubmitButton?.let(View::hideWithFade)
    }

    override fun hideHelp() {
        manualSubmitButton?.let(View::showWithFade)
    }

    override fun showProgress() {
        manualTitleView?.let(View::hideWithFade)
    }

    override fun showSubtitle() {
        scanWindow?.let(View::hideWithFade)
    }

    override fun showTitle() {
        manualCancelButton?.let(View::hideWithFade)
    }

    override fun showInstructions() {
        orCard?.let(View::hideWithFade)
    }

    override fun showManualEntry() {
        cameraView?.let(View::showWithFade)
    }

    override fun showActionBar() {
        titleCard?.let(View::showWithFade)
    }

    override fun isTorchOff(): Boolean {
        // Switches the flash to torch mode and returns true if the camera accepts the parameters;
        // it returns false when there is no source, when extractCamera gives null, or when setting
        // the parameters throws, which is logged.
        cameraSource?.extractCamera()?.apply {
            parameters.apply {
                flashMode = Camera.Parameters.FLASH_MODE_TORCH
                try {
                    parameters = this
                    return true
                } catch (e: RuntimeException) {
                    Logger.log("Camera flash not supported.")
                }
            }
        }
        return false
    }

    override fun isTorchOn(): Boolean {
        // Same flow as isTorchOff but sets FLASH_MODE_OFF; true means the camera accepted that
        // mode.
        cameraSource?.extractCamera()?.apply {
            parameters.apply {
                flashMode = Camera.Parameters.FLASH_MODE_OFF
                try {
                    parameters = this
                    return true
                } catch (e: RuntimeException) {
                    Logger.log("Camera flash not supported.")
                }
            }
        }
        return false
    }

    private fun closeScanner() {
        // Turns the flash off before finishing; the boolean result is ignored, so a failure still
        // finishes.
        isTorchOn()
        finish()
    }

    private fun localize(sourceId: Int, substitutions: Map<String, String>? = null): String {
        // Resolves the string through the injected localizer, with substitutions null by default.
        return di.getLocalizer().localize(sourceId, substitutions)
    }

    // region - INTENT_FACTORY

    companion object IntentFactory {

        /**
         * The extra keys and defaults match those read in onResume, so an intent from this factory
         * is read back the same way.
         */
        fun createIntent(context: Context, formats: Int = 1536, allowManual: Boolean = false): Intent {
            return Intent(context, BarcodeScanActivity::class.java).apply {
                putExtra("com.melmenex.myhealth.util.barcode.formats", formats)
                putExtra("com.melmenex.myhealth.util.barcode.allowManual", allowManual)
            }
        }
    }

    // endregion
}
