package app.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.SparseArray
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.network.BASE_URL_SETTING
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.melmenex.myhealth.ui.landing.LandingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.File
import java.lang.reflect.Modifier
import java.time.Duration

/**
 * The start command's host part (see README): starts the backend stand-in on 127.0.0.1 with a seed
 * file, launches the launcher activity under Robolectric through MelmenexApp, then runs the steps of
 * a plain text file, one a line:
 *   tap <view id name> [index]   press <text shown>   type <view id name> <text>   back   wait <ms>   shoot <name>
 *   run <steps file>   focus <view id name>   open <link>   hold <text shown>   pick <text shown>   allow <permission>
 * `wait` lets that time pass on the app's clock (delayed work runs); `run` names its file from the project's root. A tap or
 * press on a disabled view does nothing. `focus` gives a field focus as a touch does (the field it leaves loses it); `open`
 * opens a link from outside, as one in an e-mail, in a new launch of the launcher activity, `{code:<username>}` in it standing
 * for the last code the stand-in mailed; an activity that comes to the front pauses and stops the one behind it, which resumes
 * when it finishes (and gets its result); one started with FLAG_ACTIVITY_CLEAR_TASK ends all the activities before it. `hold` long-presses the view showing the text; `pick` picks the row showing the text
 * in a dialog's list or a spinner's popup; `allow` makes the user allow that permission (e.g. android.permission.CAMERA) when
 * the app asks; other permission requests are refused. The gallery and the camera answer with the test data's image
 * src/test/resources/start/camera.png (a UPC-A barcode label), which the barcode camera also reads; Google Play services'
 * error dialog is closed; the host's network is online. After each step it writes target/start/NN-<step>.png (the screen) and NN-<step>.txt (activity,
 * fragments, texts shown, [x]/[ ] for a checkbox or switch on/off, dialog, toast). Run: mvn test -Dtest=StartApp -Dstart.steps=<file>
 * [-Dstart.seed=<file>]; not part of the test run (its name is not a test name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
class StartApp {
    private val out = File(System.getProperty("start.out", "target/start")).apply { deleteRecursively(); mkdirs() }
    private val activities = ArrayList<ActivityController<out Activity>>()
    private val current: Activity get() = activities.last().get()
    private var outside: String? = null
    private val allowed = HashSet<String>()
    private val image = File("src/test/resources/start/camera.png")
    private val callers = HashMap<Activity, Pair<Activity, Intent>>()
    private val surfaces = HashSet<SurfaceView>()
    private lateinit var server: StubServer

    @Test
    fun run() {
        server = StubServer(File(System.getProperty("start.seed", "stubs/server/seed.json")))
        server.start()
        System.setProperty(BASE_URL_SETTING, server.baseUrl)
        try {
            // The host's gallery and camera, which answer with the test data's image.
            listOf(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Intent(MediaStore.ACTION_IMAGE_CAPTURE)).forEach {
                shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(it, ResolveInfo().apply {
                    activityInfo = ActivityInfo().apply {
                        packageName = "host.camera"; name = "host.camera.Camera"; applicationInfo = ApplicationInfo().apply { packageName = "host.camera" }
                    }
                })
            }
            @Suppress("DEPRECATION") ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
            // The host's network is online, as a device's: the app reaches the stand-in over it.
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            })
            activities.add(Robolectric.buildActivity(LandingActivity::class.java).setup())
            settle(1500)
            record(0, "start")
            val steps = System.getProperty("start.steps")?.let { read(File(it)) } ?: emptyList()
            steps.forEachIndexed { i, step ->
                perform(step)
                record(i + 1, step)
            }
        } finally {
            System.clearProperty(BASE_URL_SETTING)
            server.stop()
        }
    }

    /** The steps of a file; `run <file>` takes in the steps of another file, named from the project's root. */
    private fun read(file: File): List<String> = file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        .flatMap { if (it.startsWith("run ")) read(File(it.substringAfter(' '))) else listOf(it) }

    private fun perform(step: String) {
        val words = step.split(" ", limit = 3)
        when (words[0]) {
            "tap" -> find(words[1], words.getOrNull(2)?.toInt() ?: 0).let { view ->
                // A compound view takes the tap on the child that holds its click listener, a view without one passes it to
                // the nearest parent that listens; a disabled view takes no touch.
                (descendants(view).firstOrNull { it.hasOnClickListeners() }
                    ?: generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view)
                    .takeIf { view.isEnabled && it.isEnabled }?.performClick()
            }
            // The first shown text equal to the given one takes the tap on the nearest view that listens.
            "press" -> shown(step.substringAfter(' '))
                .let { generateSequence<View>(it) { v -> v.parent as? View }.firstOrNull { v -> v.hasOnClickListeners() } ?: it }
                .takeIf { it.isEnabled }?.performClick()
            "hold" -> shown(step.substringAfter(' '))
                .let { generateSequence<View>(it) { v -> v.parent as? View }.firstOrNull { v -> v.isLongClickable } ?: it }
                .takeIf { it.isEnabled }?.performLongClick()
            "pick" -> pick(step.substringAfter(' '))
            "allow" -> allowed.add(words[1])
            "type" -> find(words[1], 0).let { (it as? EditText ?: descendants(it).filterIsInstance<EditText>().first()).setText(words.getOrElse(2) { "" }) }
            "focus" -> find(words[1], 0).let { (it as? EditText ?: descendants(it).filterIsInstance<EditText>().first()).requestFocus() }
            "open" -> front(Robolectric.buildActivity(LandingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(
                Regex("\\{code:([^}]+)}").replace(words[1]) { server.confirmationCode(it.groupValues[1]).orEmpty() }))))
            "back" -> openDialog()?.onBackPressed()
                ?: (current as? FragmentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: current.onBackPressed()
            "wait" -> settle(words[1].toLong(), true)
            "shoot" -> Unit
            else -> error("unknown step: $step")
        }
        settle(1000)
    }

    /**
     * Runs the main looper while the app's network calls come back, and follows started activities; with [passTime] the
     * app's clock moves on by [millis] as well, so that delayed work runs.
     */
    private fun settle(millis: Long, passTime: Boolean = false) {
        val end = System.currentTimeMillis() + millis
        var left = if (passTime) millis else 0
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 25)))
            left -= minOf(left, 25)
            shadowOf(current).nextStartedActivityForResult?.also { started ->
                val intent = started.intent
                // The host answers a permission request as the user would: it allows what the steps allowed, refuses the rest.
                // The answer comes back as the system's does, as the request's activity result, which also ends the request
                // (the activity refuses a second request while one is open).
                if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
                    val request = shadowOf(current).lastRequestedPermission
                    val results = request.requestedPermissions.map { if (it in allowed) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions.filter { it in allowed }.toTypedArray())
                    shadowOf(current).receiveResult(intent, Activity.RESULT_OK, Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results.toIntArray()))
                    return@also
                }
                // The gallery answers with the test data's image, the camera writes it where the app asked; the app is
                // stopped meanwhile, as behind their screens on a device.
                if (intent.action == Intent.ACTION_PICK || intent.action == MediaStore.ACTION_IMAGE_CAPTURE) {
                    val caller = activities.last().pause().stop()
                    @Suppress("DEPRECATION") val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                    output?.let { current.contentResolver.openOutputStream(it)?.use { out -> image.inputStream().use { it.copyTo(out) } } }
                    val data = if (intent.action == Intent.ACTION_PICK) Intent().setData(Uri.fromFile(image.absoluteFile)) else null
                    shadowOf(current).receiveResult(intent, Activity.RESULT_OK, data)
                    return@also run { caller.restart().resume() }
                }
                // An intent for another app (settings, browser, store) is only noted in the dump.
                val component = intent.component?.takeIf { it.packageName == current.packageName }
                    ?: return@also run { outside = intent.toString() }
                val type = Class.forName(component.className).asSubclass(Activity::class.java)
                val caller = current
                // A start with FLAG_ACTIVITY_CLEAR_TASK (and NEW_TASK) ends every activity before it, as on a device.
                val cleared = if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) activities.toList() else emptyList()
                front(Robolectric.buildActivity(type, intent))
                cleared.forEach { end(it); activities.remove(it) }
                if (started.requestCode >= 0) callers[current] = caller to intent
            }
            // The host has no Google Play services either: the error dialog they raise is closed.
            (current as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()
                ?.filter { it.javaClass.name.startsWith("com.google.android.gms.") }?.forEach { it.dismissAllowingStateLoss() }
            scan()
            // A finished activity gives its result to the one that started it for one, which comes to the front again.
            while (current.isFinishing && activities.size > 1) {
                val done = activities.removeAt(activities.size - 1).get()
                callers.remove(done)?.let { (caller, intent) ->
                    if (caller === current) shadowOf(caller).receiveResult(intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
                }
                if (!current.isFinishing) activities.last().restart().resume()
            }
            Thread.sleep(25)
        } while (System.currentTimeMillis() < end || left > 0)
    }

    /** Brings a new activity to the front: the one behind it pauses and stops as on a device. */
    private fun front(controller: ActivityController<out Activity>) {
        val behind = activities.last()
        if (!behind.get().isFinishing) behind.pause()
        activities.add(controller.setup())
        if (!behind.get().isFinishing) behind.stop()
    }

    /** Ends an activity of a cleared task: it pauses, stops and is destroyed from the state it is in. */
    private fun end(controller: ActivityController<out Activity>) {
        val lifecycle = (controller.get() as LifecycleOwner).lifecycle
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
        controller.destroy()
    }

    private fun roots(): List<View> = listOfNotNull(openDialog()?.window?.decorView, current.window.decorView)

    private fun openDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun shown(text: String): View = roots().flatMap { descendants(it) }.filterIsInstance<TextView>()
        .firstOrNull { it.isShown && it.text.toString() == text }.let { requireNotNull(it) { "no text shown: $text" } }

    /** Picks the row showing [text] of a shown list (a dialog's) or spinner, as a touch on the row of its popup does. */
    private fun pick(text: String) {
        for (list in roots().flatMap { descendants(it) }.filterIsInstance<AdapterView<*>>().filter { it.isShown }) {
            val adapter = list.adapter ?: continue
            val row = (0 until adapter.count).firstOrNull { i ->
                val view = if (list is Spinner) list.adapter.getDropDownView(i, null, list) else adapter.getView(i, null, list)
                descendants(view).filterIsInstance<TextView>().any { it.text.toString() == text }
            } ?: continue
            if (list is Spinner) list.setSelection(row)
            else list.performItemClick(list.getChildAt(row - list.firstVisiblePosition), row, adapter.getItemId(row))
            return
        }
        error("no row shown: $text")
    }

    /**
     * The host's camera: a shown surface is created as on a device, and a camera source of Google Play services' vision
     * library, which the host does not have, gets the barcode of the test data's image read by ZXing instead.
     */
    private fun scan() {
        current.window.decorView.let { descendants(it) }.filterIsInstance<SurfaceView>().filter { it.isShown && surfaces.add(it) }
            .forEach { view -> shadowOf(view).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(view.holder) } }
        val source = fields(current).firstOrNull { it is CameraSource }?.takeIf { !current.isFinishing } ?: return
        val detector = fields(source).filter { it.javaClass.name.startsWith(CameraSource::class.java.name) }.flatMap { fields(it) }
            .firstOrNull { it is Detector<*> } ?: return
        @Suppress("UNCHECKED_CAST")
        val processor = fields(detector, Detector::class.java).firstOrNull { it is Detector.Processor<*> } as? Detector.Processor<Barcode> ?: return
        val bitmap = BitmapFactory.decodeFile(image.path)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val read = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        val barcodes = SparseArray<Barcode>().apply { put(0, Barcode().apply { rawValue = read.text; displayValue = read.text }) }
        processor.receiveDetections(Detector.Detections(barcodes, Frame.Metadata(), true))
    }

    /** The values of an object's own fields. */
    private fun fields(of: Any, type: Class<*> = of.javaClass): List<Any> = type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
        .mapNotNull { it.isAccessible = true; it.get(of) }

    private fun find(name: String, index: Int): View {
        val id = current.resources.getIdentifier(name, "id", current.packageName)
        require(id != 0) { "no view id named $name" }
        return roots().flatMap { descendants(it) }.filter { it.id == id && it.isShown }.getOrNull(index)
            ?: error("no view $name[$index] shown")
    }

    private fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

    private fun record(n: Int, step: String) {
        val name = "%02d-%s".format(n, step.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-').take(40))
        val root = current.window.decorView
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots().reversed().forEach { it.draw(canvas) }
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val fragments = (current as? FragmentActivity)?.supportFragmentManager?.let { visible(it.fragments) } ?: emptyList()
        val texts = roots().flatMap { descendants(it) }.filterIsInstance<TextView>().filter { it.isShown && (it.text.isNotBlank() || it is CompoundButton) }
            .map { (if (it is CompoundButton) if (it.isChecked) "[x] " else "[ ] " else "") + it.text }
        File(out, "$name.txt").writeText(buildString {
            appendLine("step: $step")
            appendLine("activity: ${current.javaClass.name}")
            appendLine("fragments: ${fragments.joinToString { it.javaClass.name }}")
            appendLine("dialog: ${openDialog()?.javaClass?.name ?: "none"}")
            appendLine("toast: ${ShadowToast.getTextOfLatestToast() ?: "none"}")
            outside?.let { appendLine("started outside the app: $it") }
            appendLine("texts:")
            texts.forEach { appendLine("  $it") }
        })
        println("start: $name.png, $name.txt")
        outside = null
    }

    private fun visible(fragments: List<Fragment>): List<Fragment> =
        fragments.filter { it.isVisible }.flatMap { listOf(it) + visible(it.childFragmentManager.fragments) }
}
