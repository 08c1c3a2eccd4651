/*
 * Reports, requests and explains Android runtime permissions for one Activity. checkPermission
 * combines the system grant state, the rationale flag and a persisted "already asked" flag to tell
 * the four PermissionStatus values apart. The request methods set that flag, store the callback
 * under a fresh request code and call the system. The result comes back through
 * onPermissionsResult, which is reached only after registerListener has added this manager to a
 * PermissionResultSource. Both dialog methods share one lazily created PermissionDialog whose
 * submit button either opens the app's settings page or starts a new request.
 */
package permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.prefs.PrefKey
import app.prefs.SessionRepository
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R

/**
 * Manager for Android runtime permissions
 */
class PermissionManager(
    private val activity: Activity,
    private val requester: SessionRepository?,
    private val stringResolver: Localizer?
) : PermissionResultListener {

    /**
     * The source this manager is attached to, kept so unregisterListener can detach from it.
     */
    private var listener: PermissionResultSource? = null
    /**
     * Each request gets a new code. Callbacks are removed from the maps when their result arrives.
     */
    private var nextRequestCode = 0
    /**
     * Pending single-permission callbacks by request code; since every request takes a new code, a
     * code sits in at most one of the two maps.
     */
    private val singleCallbacks = hashMapOf<Int, (permission: PermissionStatus) -> Unit>()
    private val multiCallbacks = hashMapOf<Int, (permission: List<PermissionStatus>) -> Unit>()

    /**
     * Created on first use and then reused, so both dialog methods configure the same instance.
     */
    private val dialog: PermissionDialog by lazy {
        PermissionDialog(activity)
    }

    companion object

    /**
     * Without a SessionRepository nothing is remembered, so every permission reads as not yet
     * requested.
     */
    private fun checkRequestCode(requestCode: PrefKey) = requester?.isFlagSet(requestCode) ?: false

    private fun setRequestPending(requestCode: PrefKey) = requester?.setFlag(requestCode, true)

    /**
     * Only the four listed permissions are remembered; any other is skipped here and in
     * wasRequested, so checkPermission can never report it as DENIED_ALWAYS.
     */
    private fun markRequested(permission: String) {
        when (permission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> setRequestPending(PrefKey.PERM_REQ_ACCESS_FINE_LOCATION)
            Manifest.permission.READ_EXTERNAL_STORAGE -> setRequestPending(PrefKey.PERM_REQ_READ_EXTERNAL_STORAGE)
            Manifest.permission.CAMERA -> setRequestPending(PrefKey.PERM_REQ_CAMERA)
            Manifest.permission.RECORD_AUDIO -> setRequestPending(PrefKey.PERM_REQ_RECORD_AUDIO)
        }
    }

    private fun wasRequested(permission: String) = when (permission) {
        Manifest.permission.ACCESS_FINE_LOCATION -> checkRequestCode(PrefKey.PERM_REQ_ACCESS_FINE_LOCATION)
        Manifest.permission.READ_EXTERNAL_STORAGE -> checkRequestCode(PrefKey.PERM_REQ_READ_EXTERNAL_STORAGE)
        Manifest.permission.CAMERA -> checkRequestCode(PrefKey.PERM_REQ_CAMERA)
        Manifest.permission.RECORD_AUDIO -> checkRequestCode(PrefKey.PERM_REQ_RECORD_AUDIO)
        else -> false
    }

    private fun iconFor(permission: String) = when (permission) {
        Manifest.permission.CAMERA -> R.drawable.ic_ico_p_camera
        Manifest.permission.ACCESS_FINE_LOCATION -> R.drawable.ic_ico_p_location
        Manifest.permission.RECORD_AUDIO -> R.drawable.ic_ico_p_mic
        Manifest.permission.READ_EXTERNAL_STORAGE -> R.drawable.ic_ico_p_camera
        else -> R.drawable.ic_ico_p_camera
    }

    private fun resolveString(resId: Int, vars: Map<String, String>? = null) =
        stringResolver?.localize(resId, vars) ?: ""

    // ======== Callback ================================

    override fun onPermissionsResult(requestCode: Int, permissions: List<String>,
                                     grantResults: List<Int>) {

        // A code found in neither map, such as a result for a request made elsewhere, does nothing
        // here.
        singleCallbacks.remove(requestCode)?.also { callback ->
            if (permissions.isEmpty() || grantResults.isEmpty()) {
                callback.invoke(PermissionStatus.NEVER_ASKED)  // interrupted
            } else {
                val permission = permissions[0]
                val result = grantResults[0]
                // The rationale flag is read after the user answered: a refusal with the flag true
                // maps to DENIED, and a refusal with it false means the system will not prompt
                // again, so DENIED_ALWAYS.
                val doWeNeedIt = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                val status = when {
                    result == PackageManager.PERMISSION_GRANTED -> PermissionStatus.GRANTED
                    doWeNeedIt -> PermissionStatus.DENIED
                    else -> PermissionStatus.DENIED_ALWAYS
                }
                callback.invoke(status)
            }
        }

        // Statuses keep the order of permissions; an empty permissions list yields an empty status
        // list, not NEVER_ASKED as in the single case.
        multiCallbacks.remove(requestCode)?.also { callback ->
            val sequence = permissions.mapIndexed { index, permission ->
                val result = grantResults[index]        // assume grantResults size >= permissions size
                val doWeNeedIt = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                val status = when {
                    result == PackageManager.PERMISSION_GRANTED -> PermissionStatus.GRANTED
                    doWeNeedIt -> PermissionStatus.DENIED
                    else -> PermissionStatus.DENIED_ALWAYS
                }
                status
            }
            callback.invoke(sequence)
        }

    }

    // ======== Public API =================================

    fun registerListener(listener: PermissionResultSource?) {
        // Passing null stores null without calling removeListener on the earlier source.
        this.listener = listener?.also { it.addListener(this) }
    }

    fun unregisterListener() {
        this.listener?.removeListener(this)
        this.listener = null
    }

    /**
     * Worked cases: granted gives GRANTED; refused with rationale true gives DENIED; refused, no
     * rationale and flag set gives DENIED_ALWAYS; refused, no rationale and flag unset gives
     * NEVER_ASKED.
     */
    fun checkPermission(permission: String): PermissionStatus {
        val doWeHaveIt = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        if (doWeHaveIt) return PermissionStatus.GRANTED

        val doWeNeedIt = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        if (doWeNeedIt) return PermissionStatus.DENIED

        val tried = wasRequested(permission)
        return when {
            tried -> PermissionStatus.DENIED_ALWAYS
            else -> PermissionStatus.NEVER_ASKED
        }
    }

    fun isGranted(permission: String) = checkPermission(permission) == PermissionStatus.GRANTED

    /**
     * A granted permission is answered synchronously with no system call; otherwise onResult runs
     * later from onPermissionsResult, and only while a result source is registered.
     */
    fun requestPermission(permission: String,
                          onResult: ((status: PermissionStatus) -> Unit)) {

        val status = checkPermission(permission)
        if (status == PermissionStatus.GRANTED) {
            onResult(status)
            return
        }

        markRequested(permission)         // lets checkPermission tell DENIED_ALWAYS from NEVER_ASKED
        // Codes start at 0 and rise by one per request, shared with requestPermissions: the first
        // call gets 0 and the next gets 1.
        val id = nextRequestCode++
        singleCallbacks[id] = onResult
        ActivityCompat.requestPermissions(activity, arrayOf(permission), id)
    }

    fun requestPermissions(permissions: List<String>,
                           onResult: ((statuses: List<PermissionStatus>) -> Unit)) {

        // The filtered list is only counted; if even one permission is missing, the whole list is
        // requested again, already granted ones included.
        val granted = permissions.filterTo(arrayListOf()) {
            checkPermission(it) == PermissionStatus.GRANTED
        }

        // An empty list also passes this check and gets an empty result at once.
        if (granted.size == permissions.size) {
            val list = permissions.map { PermissionStatus.GRANTED }
            onResult(list)
            return
        }

        permissions.forEach { markRequested(it) }
        val id = nextRequestCode++
        multiCallbacks[id] = onResult
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), id)
    }

    /**
     * Its submit button opens the app's settings page instead of asking, which suits a permission
     * the system will no longer prompt for.
     */
    fun showRationaleDialog(permission: String, message: String) {
        val vars = mapOf("appName" to activity.resources.getString(R.string.app_name))
        dialog.configure(
            resolveString(R.string.permissionRequired),
            iconFor(permission),
            message,
            resolveString(R.string.permissionAndroidSettingsInstructions, vars),
            resolveString(R.string.noThanks),
            resolveString(R.string.openSettingsButton)
        ) {
            openAppSettings()
        }
    }

    /**
     * The settings screen is launched for a result under requestCode, so the activity can react
     * when the user returns.
     */
    fun openAppSettings(requestCode: Int = 1313) {
        val uri = Uri.fromParts("package", activity.packageName, null)
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also { intent ->
            intent.data = uri
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Submit starts an ordinary requestPermission, so the status arrives through
     * onPermissionsResult; cancel only dismisses, and onResult is then never called.
     */
    fun showEnableDialog(permission: String, message: String,
                         onResult: ((status: PermissionStatus) -> Unit)? = null) {
        val vars = mapOf("appName" to activity.resources.getString(R.string.app_name))
        dialog.configure(
            resolveString(R.string.permissionRequired),
            iconFor(permission),
            message,
            resolveString(R.string.permissionAndroidInstructions, vars),
            resolveString(R.string.noThanks),
            resolveString(R.string.enableButton)
        ) {
            requestPermission(permission) {
                onResult?.invoke(it)
            }
        }
    }
}
