/*
 * Checks PermissionManager on a Robolectric activity that comes from themedActivity. The manager
 * is given a PermissionResultSource that keeps its registered listeners in a local list. answer()
 * takes the last prompt that the shadow activity saw and passes one result for each of its
 * permissions to those listeners. tap() clicks the first view in a subtree that has a click
 * listener, so dialog buttons can be pressed. The tests cover remembering a denial, reporting a
 * grant, and a dialog whose button prompts again.
 */
package permissions

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import app.landing.AccountStandIn
import app.landing.themedActivity
import com.centivo.participant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Runtime permission prompts as BaseActivity drives them: request, system result, re-check, dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionManagerTest {
    /**
     * AccountStandIn is started when the field is initialized, before the activity and the manager
     * are built from it. It is stopped after each test.
     */
    private val env = AccountStandIn().start()
    private val activity = themedActivity()
    private val listeners = mutableListOf<PermissionResultListener>()
    /**
     * Registering the source stores the manager's listener in listeners. That listener is the only
     * way answer() can reach the manager.
     */
    private val manager = PermissionManager(activity, env.session, env.localizer).apply {
        registerListener(object : PermissionResultSource {
            override fun addListener(listener: PermissionResultListener) { listeners += listener }
            override fun removeListener(listener: PermissionResultListener) { listeners -= listener }
        })
    }

    @After
    fun stop() = env.stop()

    /** What the system answers to the last prompt, forwarded as BaseActivity.onRequestPermissionsResult does. */
    private fun answer(result: Int) {
        val prompt = shadowOf(activity).lastRequestedPermission
        // The prompt's own request code is passed back, so the manager can match the result to the
        // request it made. The single result is repeated once for each requested permission.
        listeners.forEach { it.onPermissionsResult(prompt.requestCode, prompt.requestedPermissions.toList(), prompt.requestedPermissions.map { result }) }
    }

    /** A compound button takes the tap on the child that holds its click listener, as on a device. */
    private fun tap(view: View) {
        // Collects the view and all of its descendants depth-first, with each parent before its
        // children.
        fun all(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // Throws NoSuchElementException if no view in the subtree has a click listener.
        all(view).first { it.hasOnClickListeners() }.performClick()
    }

    @Test
    fun aRefusedCameraPromptIsRememberedAsDeniedAlwaysAndAGrantIsReportedWithoutAPrompt() {
        val camera = Manifest.permission.CAMERA
        // Before any prompt, the camera permission reports NEVER_ASKED.
        assertEquals(PermissionStatus.NEVER_ASKED, manager.checkPermission(camera))
        val results = mutableListOf<PermissionStatus>()

        manager.requestPermission(camera) { results += it }
        assertEquals(listOf(camera), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // A denied answer is turned into DENIED_ALWAYS, both in the callback and in later
        // checkPermission calls.
        answer(PackageManager.PERMISSION_DENIED)

        assertEquals(listOf(PermissionStatus.DENIED_ALWAYS), results)
        assertEquals(PermissionStatus.DENIED_ALWAYS, manager.checkPermission(camera))

        // Once the shadow application grants the permission, the second request reports GRANTED
        // without answer() being called. The size of 2 shows exactly one callback per request.
        shadowOf(activity.application).grantPermissions(camera)
        manager.requestPermission(camera) { results += it }
        assertEquals(PermissionStatus.GRANTED, results.last())
        assertEquals(2, results.size)
    }

    @Test
    fun theEnableDialogShowsLocalizedTextsAndItsButtonPromptsAgain() {
        val mic = Manifest.permission.RECORD_AUDIO
        var result: PermissionStatus? = null
        // The rationale string passed here must appear as the dialog's rationale text.
        manager.showEnableDialog(mic, "We need the microphone") { result = it }

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The title comes from the localizer, so it is compared with the localized
        // permissionRequired string.
        assertEquals(env.localize(R.string.permissionRequired), dialog.findViewById<TextView>(R.id.permissionDialogTitle).text.toString())
        assertEquals("We need the microphone", dialog.findViewById<TextView>(R.id.permissionDialogRationale).text.toString())
        // Tapping submit must start a new system prompt for the microphone. Its granted answer
        // then reaches the dialog's callback as GRANTED.
        tap(dialog.findViewById(R.id.permissionDialogSubmit))

        assertEquals(listOf(mic), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(PermissionStatus.GRANTED, result)
    }
}
