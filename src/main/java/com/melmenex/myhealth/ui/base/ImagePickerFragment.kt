/*
 * A base Fragment that lets a screen pick an image from the camera or the gallery and receive it
 * as a File through onImageSelected. It also forwards loading, error, confirm and feedback dialogs
 * to the hosting activity. showImagePicker asks the PhotoSourceDialog built in onCreate for a
 * source, checks or requests the matching permission, then starts an activity for a result, and
 * onActivityResult turns that result into a file. The host is looked up on each call through
 * hostActivity, so without a BaseActivity the dialogs, loading calls and navigation requests do
 * nothing. onResume and onPause pair up to hide and restore the bottom navigation, register and
 * drop the navigator listener, and cancel the pending timer.
 */
package com.melmenex.myhealth.ui.base

import org.threeten.bp.LocalDateTime
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.error.GenericErrorDialog
import app.feedback.FeedbackDialog
import app.tour.CustomDialog
import navigation.Navigator
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.PhotoSourceDialog
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.FileUtils
import com.melmenex.myhealth.util.hideKeyboard
import com.centivo.participant.R
import com.google.android.material.snackbar.Snackbar
import permissions.PermissionManager
import permissions.PermissionStatus
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber

/**
 * Open so screens can override headerView, onImageSelected and the launch methods; it listens to
 * animations only to refresh the header after its own enter animation.
 */
open class ImagePickerFragment : Fragment(), InternalNameProvider,
    ConfirmDialogHost, ErrorHandler, LoadingIndicator, FeedbackDialogHost,
    Navigator.NavigationListener, Animation.AnimationListener {

    /**
     * isLoggingEnabled returns this fixed flag unless a subclass overrides it, and every lifecycle
     * log call is gated by it.
     */
    private val loggingEnabled: Boolean = false

    protected open val isLoggingEnabled: Boolean
        get() = loggingEnabled

    /**
     * Null here; a subclass that supplies a header gets its main-tab flag set in markAsMainTab and
     * onViewCreated and its primary part refreshed after the enter animation.
     */
    protected open val headerView: HeaderView? = null
    /**
     * Holds only the dialog opened by the three-argument showConfirmDialog, so
     * dismissConfirmDialog and setLoading2 act on the last one opened that way; opening another
     * replaces the reference without closing the first.
     */
    private var dialog: CustomDialog? = null

    private var isMainTab: Boolean = false

    /**
     * Set just before the camera launches and read back in onActivityResult, because the camera
     * writes the photo into this file instead of returning it in the result Intent.
     */
    private var cameraFile: File? = null

    private var fileRoutines: FileManager? = null

    /**
     * Gets every request received while resumed and is not cleared in this class; containsRequest
     * searches it.
     */
    private val navigatorRequests = ArrayList<Navigator.NavigationRequest>()

    private var imagePicker: PhotoSourceDialog? = null

    /**
     * Remembers whether onResume found the bottom navigation showing, so onPause shows it again
     * only in that case.
     */
    private var bottomNavWasVisible = false

    /**
     * One shared Runnable runs whatever callback was stored last, and onPause removes it, so a
     * timer still pending when the screen pauses never fires.
     */
    private var timerCallback: (() -> Unit)? = null
    private val handler = Handler()
    private val runnable = Runnable { timerCallback?.invoke() }

    /**
     * Each call posts the runnable again without removing the earlier post, so startTimer(1000, a)
     * followed at once by startTimer(500, b) runs b at about 500 ms and again at about 1000 ms.
     */
    open fun startTimer(milliseconds: Int, onComplete: () -> Unit) {
        timerCallback = onComplete
        handler.postDelayed(runnable, milliseconds.toLong())
    }

    /**
     * Null when the host is not a BaseActivity.
     */
    protected val broadcastManager
        get() = (activity as? BaseActivity)?.broadcastManager

    protected fun setProviderApp(providerApp: Boolean) {

    }

    /**
     * True by default; markAsMainTab turns it off, so a main tab never hides or restores the
     * bottom navigation.
     */
    protected open val isBottomNavAllowed: Boolean
        get() = bottomNavAllowed

    protected val permissions: PermissionManager?
        get() = (activity as? BaseActivity)?.permissions

    private var bottomNavAllowed: Boolean = true
    private var headerVisible = true

    open fun setFileRoutines(fileRoutines: FileManager) {
        this.fileRoutines = fileRoutines
    }

    protected open fun setBottomNavAllowed(bottomNavAllowed: Boolean) {
        this.bottomNavAllowed = bottomNavAllowed
    }

    /**
     * Must run before the fragment's state is saved, since assigning arguments then throws; it
     * replaces the arguments with a new Bundle holding only the main-tab flag, dropping any
     * earlier arguments, and onCreate reads the flag back.
     */
    open fun markAsMainTab() {
        setBottomNavAllowed(false)
        isMainTab = true
        val args = Bundle()
        args.putBoolean("com.melmenex.myhealth.ui.base.isMainTab", true)
        this.headerView?.isMainTab = true
        arguments = args
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isLoggingEnabled)
            logDebug("onCreate() entered")

        val args = arguments
        // Reading the flag from arguments lets it survive recreation of the fragment.
        isMainTab = args?.getBoolean("com.melmenex.myhealth.ui.base.isMainTab") ?: false

        // Without a BaseActivity host, imagePicker stays null and showImagePicker does nothing.
        hostActivity?.also { activity ->
            val component = activity.di
            // Header visibility follows whether the session is for the same individual; onResume
            // recomputes it on every return.
            val session = component.getSessionRepository()
            setProviderApp(component.createBuildInfo().isProviderApp)
            setHeaderVisible(session.isSameIndividual())
            // The picker is created once per fragment instance with the host activity and its
            // localizer; without a BaseActivity host it stays null.
            imagePicker = PhotoSourceDialog(activity, component.getLocalizer())
        }
    }

    protected fun setHeaderVisible(headerVisible: Boolean) {
        this.headerVisible = headerVisible
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView?.isMainTab = isMainTab
    }

    protected val isHeaderVisible: Boolean
        get() = headerVisible

    /**
     * Pushes the stored flag to the header; onAnimationEnd does the same once the enter animation
     * finishes.
     */
    open fun applyHeaderVisibility() {
        headerView?.refreshPrimary(isHeaderVisible)
    }

    override fun onResume() {
        super.onResume()
        if (isLoggingEnabled)
            logDebug("onResume() entered")

        hostActivity?.also { activity ->
            setHeaderVisible(activity.di.getSessionRepository().isSameIndividual())

            // When allowed, the bottom navigation is hidden while this screen is resumed, and its
            // earlier visibility is kept for onPause.
            if (isBottomNavAllowed) {
                bottomNavWasVisible = activity.isBottomNavigationVisible()
                activity.hideBottomNavigation()
            }
        }
        // Registered here and removed in onPause, so requests arrive only while resumed: a screen
        // paused behind a new launch (a link) leaves the request to the screen that comes next.
        hostActivity?.let { it.addNavigatorListener(this) }
    }

    override fun onStart() {
        super.onStart()
        if (isLoggingEnabled)
            logDebug("onStart() entered")
    }

    override fun onStop() {
        super.onStop()
        if (isLoggingEnabled)
            logDebug("onStop() entered")
    }

    override fun onPause() {
        super.onPause()
        if (isLoggingEnabled)
            logDebug("onPause() entered")

        hostActivity?.let { it.removeNavigatorListener(this) }

        handler.removeCallbacks(runnable)

        if (isBottomNavAllowed && bottomNavWasVisible) {
            // Clearing the flag first keeps a second onPause without an onResume in between from
            // showing the bar again.
            bottomNavWasVisible = false
            hostActivity?.showBottomNavigation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isLoggingEnabled)
            logDebug("onDestroy() entered")

        // Hides the soft keyboard through the host, so it does not stay open after this screen is
        // gone.
        hostActivity?.let { it.hideKeyboard() }
    }

    /**
     * The snackbar stays until acted on: with no callback the action reads OK and only dismisses
     * it, with a callback it reads Retry and runs it; nothing shows once the view is gone.
     */
    open fun showSnackbar(message: String, callback: (() -> Unit)? = null) {
        val buttonText =
            if (callback == null)
                localize(R.string.okButton)
            else
                localize(R.string.retry)
        view?.let {
            Snackbar.make(it, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(buttonText) { callback?.invoke() }
                .setTextColor(ContextCompat.getColor(it.context, R.color.colorWhite))
                .setActionTextColor(ContextCompat.getColor(it.context, R.color.snackbarActionText))
                .show()
        }
    }

    open val isSelectionAllowed: Boolean
        get() = false

    /**
     * Receives the camera file or a copied gallery file after a RESULT_OK; does nothing unless
     * overridden.
     */
    open fun onImageSelected(file: File) {

    }

    /**
     * For either source, GRANTED launches at once, DENIED_ALWAYS only shows the rationale dialog
     * with the localized app name filled in, and any other status requests the permission and
     * launches only if the answer is GRANTED; with no PermissionManager nothing happens.
     */
    open fun showImagePicker() {
        imagePicker?.showWithSelection { source ->
            if (source == PhotoSourceDialog.PhotoSource.CAMERA) {
                when (permissions?.checkPermission(Manifest.permission.CAMERA)) {
                    PermissionStatus.GRANTED -> {
                        launchCameraIfAvailable()
                    }
                    PermissionStatus.DENIED_ALWAYS -> {
                        val message = localize(
                            R.string.permissionAndroidCameraPhotoRationale,
                            mapOf("appName" to localize(R.string.app_name))
                        )
                        permissions?.showRationaleDialog(Manifest.permission.CAMERA, message)
                    }
                    else -> {
                        permissions?.requestPermission(Manifest.permission.CAMERA) { status ->
                            if (status == PermissionStatus.GRANTED) {
                                launchCameraIfAvailable()
                            }
                        }
                    }
                }
            } else {
                when (permissions?.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionStatus.GRANTED -> {
                        launchGalleryPicker()
                    }
                    PermissionStatus.DENIED_ALWAYS -> {
                        val message = localize(
                            R.string.permissionAndroidStorageRationale,
                            mapOf("appName" to localize(R.string.app_name))
                        )
                        permissions?.showRationaleDialog(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            message
                        )
                    }
                    else -> {
                        permissions?.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE) { status ->
                            if (status == PermissionStatus.GRANTED) {
                                launchGalleryPicker()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string when there is no BaseActivity host, so callers never get null.
     */
    open fun localize(id: Int, params: Map<String, String>? = null): String =
        this.hostActivity?.localize(id, params) ?: ""

    protected val hostActivity: BaseActivity?
        get() = activity as? BaseActivity

    /**
     * Launches only when some installed app resolves the image-capture intent; otherwise the
     * request is silently dropped.
     */
    open fun launchCameraIfAvailable() {
        // Get the context
        activity?.also { context ->
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (intent.resolveActivity(context.packageManager) != null) {
                // Launch the camera
                launchCamera()
            }
        }
    }

    /**
     * If fileRoutines was never set or creating the cache file throws IOException, cameraFile ends
     * up null and the camera is not started.
     */
    private fun launchCamera() {

        // Get the context
        context?.also { context ->

            // Start intent for a camera result
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // Create the file where the photo should go
            cameraFile = try {
                fileRoutines?.createCacheFile()
            } catch (ex: IOException) {
                Timber.e(ex, "Problems creating Image File")
                null
            }

            Timber.d("Writing Camera File " + cameraFile)

            // Continue only if the File was successfully created
            cameraFile?.also {

                // Get the content URI
                val photoUri = FileProvider.getUriForFile(
                    context,
                    "com.centivo.participant.fileprovider",
                    it
                )

                // The FileProvider URI, not a raw file path, is handed to the camera app as the
                // place to write the photo.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

                // Allow external apps to use the Uri
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                // The result comes back through onActivityResult under REQUEST_TAKE_PHOTO.
                startActivityForResult(intent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    open fun launchGalleryPicker() {

        // Get the context
        activity?.also { context ->

            // Start intent for a gallery result
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // Starts the gallery only if some app resolves ACTION_PICK over external images; the
            // answer arrives under PICK_PHOTO_FROM_GALLERY.
            if (intent.resolveActivity(context.packageManager) != null) {
                startActivityForResult(intent, PICK_PHOTO_FROM_GALLERY)
            }
        }
    }

    open fun sendNavigationRequest(
        target: Navigator.NavigationTarget,
        targetId: String? = null,
        entityName: String? = null
    ) {
        hostActivity?.sendNavigationRequest(target, targetId, entityName)
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        // Stored rather than acted on; subclasses check for a request later with containsRequest.
        navigatorRequests.add(request)
    }

    protected fun containsRequest(request: Navigator.NavigationRequest): Boolean {
        for (element in navigatorRequests) {
            // Target, timestamp and id must all match, so the same target and id sent at another
            // time count as a different request.
            if (element.target == request.target && element.timestamp == request.timestamp &&
                element.id == request.id
            ) {
                return true
            }
        }
        return false
    }

    override fun showLoading() {
        hostActivity?.also { it.showLoading() }
    }

    override fun hideLoading() {
        hostActivity?.also { it.hideLoading() }
    }

    /**
     * Needs only a BaseActivity2 host, unlike the other dialogs here, which need a BaseActivity.
     */
    override fun showGenericError(errorContext: String) {
        (activity as? BaseActivity2)?.also { activity ->
            GenericErrorDialog(activity, errorContext).show()
        }
    }

    /**
     * Uses the runtime class, so each subclass reports its own simple name.
     */
    override val internalName: String
        get() =
            javaClass.simpleName

    /**
     * Returns the dialog so the caller can close it or set loading on it; null without a
     * BaseActivity host; rejectEnabled is passed on as negativeConfirm.
     */
    open fun showConfirmDialog(
        title: String, message: String,
        rejectEnabled: Boolean = false, onConfirm: (() -> Unit)
    ): CustomDialog? =

        hostActivity?.let { activity ->
            CustomDialog(activity, activity.di.getLocalizer()).apply {
                showQuestion(
                    title = title,
                    message = message,
                    negativeConfirm = rejectEnabled,
                    confirmAction = onConfirm
                )
            }
        }

    override fun showConfirmDialog(
        title: String, message: String, onConfirm: () -> Unit
    ) {
        // Always passes rejectEnabled as false and keeps the dialog for dismissConfirmDialog and
        // setLoading2.
        dialog = showConfirmDialog(title, message, false, onConfirm)
    }

    override fun dismissConfirmDialog() {
        // No effect if no dialog was opened through the three-argument showConfirmDialog.
        dialog?.close()
    }

    override fun setLoading2(enabled: Boolean) {
        dialog?.setLoading(enabled)
    }

    override fun showFeedbackDialog(
        title: String, subject: String?, initialText: String?,
        sentMessage: String?, extra: String?, submitAlways: Boolean
    ) {
        hostActivity?.also { activity ->
            val component = activity.di
            // FeedbackDialog takes its arguments in a different order from this method: extra
            // comes before initialText, and subject before sentMessage.
            FeedbackDialog(
                activity, component, title,
                extra, initialText, subject, sentMessage, submitAlways
            ).show()
        }
    }

    open fun logDebug(message: String) {
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        var animation = super.onCreateAnimation(transit, enter, nextAnim)
        // When the base returns no animation but a resource was given, it is loaded here so the
        // listener can still be attached.
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(context, nextAnim)
        }
        // Only entering animations are listened to; with nextAnim 0 and nothing from the base, no
        // animation runs and the header is not refreshed this way.
        if (enter && animation != null) {
            animation.setAnimationListener(this)
        }
        return animation
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        headerView?.refreshPrimary(headerVisible)
    }

    override fun onAnimationStart(animation: Animation?) {

    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnIntent: Intent?) {

        // Only RESULT_OK results are handled; a cancelled camera or gallery reports nothing.
        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {

                REQUEST_TAKE_PHOTO -> {
                    // Get the photo
                    cameraFile?.also {
                        onImageSelected(it)
                    }
                }

                PICK_PHOTO_FROM_GALLERY -> {
                    context?.also { context ->
                        val contentResolver = context.contentResolver
                        if (contentResolver != null && imageReturnIntent != null) {
                            imageReturnIntent.data?.also { selectedImage ->
                                if (android.os.Build.VERSION.SDK_INT >= 28) {
                                    try {
                                    val bmp = ImageDecoder.decodeBitmap(
                                        ImageDecoder.createSource(
                                            contentResolver,
                                            selectedImage
                                        )
                                    )
                                    val imageFile = File(
                                        this.context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                        LocalDateTime.now().toString() + "_selectedImage.jpg"
                                    )
                                    imageFile.createNewFile()
                                    val byteArrayOutputStream = ByteArrayOutputStream()
                                    bmp.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        50,
                                        byteArrayOutputStream
                                    )
                                    val bytesArray: ByteArray = byteArrayOutputStream.toByteArray()

                                    FileOutputStream(imageFile).use { fileOutputStream ->
                                        fileOutputStream.write(bytesArray)
                                        fileOutputStream.flush()
                                    }
                                    onImageSelected(imageFile)
                                    } catch (ex: IOException) {
                                        Timber.e(ex, "Problems reading the selected image")
                                    }

                                } else {
                                    // Below API 28 FileUtils builds the file from the URI, and a
                                    // null result reports nothing.
                                    FileUtils.getFileFromUri(contentResolver, selectedImage)
                                        ?.also { onImageSelected(it) }
                                }
                            }
                        }
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, imageReturnIntent)
        }
    }

    companion object {

        /**
         * Distinct request codes that onActivityResult matches to tell the camera result from the
         * gallery result.
         */
        private const val REQUEST_TAKE_PHOTO = 123
        private const val PICK_PHOTO_FROM_GALLERY = 124
    }
}
