package app.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.network.BASE_URL_SETTING
import com.melmenex.myhealth.ui.landing.LandingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.File

/**
 * The start command's host part (see README): starts the backend stand-in on 127.0.0.1 with a seed
 * file, launches the launcher activity under Robolectric through MelmenexApp, then runs the steps of
 * a plain text file, one a line:
 *   tap <view id name> [index]   press <text shown>   type <view id name> <text>   back   wait <ms>   shoot <name>
 *   run <steps file>   focus <view id name>   open <link>
 * `focus` gives a field focus as a touch does (the field it leaves loses it); `open` opens a link from outside, as one in an
 * e-mail, in a new launch of the launcher activity, `{code:<username>}` in it standing for the last code the stand-in mailed.
 * A permission request is refused (the host has no device behind it), Google Play services' error dialog closed. After each step it writes target/start/NN-<step>.png (the screen) and NN-<step>.txt (activity,
 * fragments, texts shown, dialog, toast). Run: mvn test -Dtest=StartApp -Dstart.steps=<file>
 * [-Dstart.seed=<file>]; not part of the test run (its name is not a test name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
class StartApp {
    private val out = File(System.getProperty("start.out", "target/start")).apply { deleteRecursively(); mkdirs() }
    private val activities = ArrayList<Activity>()
    private val current: Activity get() = activities.last()
    private var outside: String? = null
    private lateinit var server: StubServer

    @Test
    fun run() {
        server = StubServer(File(System.getProperty("start.seed", "stubs/server/seed.json")))
        server.start()
        System.setProperty(BASE_URL_SETTING, server.baseUrl)
        try {
            activities.add(Robolectric.buildActivity(LandingActivity::class.java).setup().get())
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

    /** The steps of a file; `run <file>` takes in the steps of another file, named from this one's folder. */
    private fun read(file: File): List<String> = file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        .flatMap { if (it.startsWith("run ")) read(File(file.parentFile, it.substringAfter(' '))) else listOf(it) }

    private fun perform(step: String) {
        val words = step.split(" ", limit = 3)
        when (words[0]) {
            "tap" -> find(words[1], words.getOrNull(2)?.toInt() ?: 0).let { view ->
                // A compound view takes the tap on the child that holds its click listener.
                (descendants(view).firstOrNull { it.hasOnClickListeners() } ?: view).performClick()
            }
            // The first shown text equal to the given one takes the tap on the nearest view that listens.
            "press" -> roots().flatMap { descendants(it) }.filterIsInstance<TextView>()
                .firstOrNull { it.isShown && it.text.toString() == step.substringAfter(' ') }
                .let { requireNotNull(it) { "no text shown: $step" } }
                .let { generateSequence<View>(it) { v -> v.parent as? View }.firstOrNull { v -> v.hasOnClickListeners() } ?: it }
                .performClick()
            "type" -> find(words[1], 0).let { (it as? EditText ?: descendants(it).filterIsInstance<EditText>().first()).setText(words.getOrElse(2) { "" }) }
            "focus" -> find(words[1], 0).let { (it as? EditText ?: descendants(it).filterIsInstance<EditText>().first()).requestFocus() }
            "open" -> activities.add(Robolectric.buildActivity(LandingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(
                Regex("\\{code:([^}]+)}").replace(words[1]) { server.confirmationCode(it.groupValues[1]).orEmpty() }))).setup().get())
            "back" -> openDialog()?.onBackPressed()
                ?: (current as? FragmentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: current.onBackPressed()
            "wait" -> settle(words[1].toLong())
            "shoot" -> Unit
            else -> error("unknown step: $step")
        }
        settle(1000)
    }

    /** Runs the main looper while the app's network calls come back, and follows started activities. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent ->
                // The host answers a permission request by refusing it: it has no location service,
                // camera or other device behind the permission.
                if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
                    val request = shadowOf(current).lastRequestedPermission
                    current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
                    return@also
                }
                // An intent for another app (settings, browser, store) is only noted in the dump.
                val component = intent.component?.takeIf { it.packageName == current.packageName }
                    ?: return@also run { outside = intent.toString() }
                val type = Class.forName(component.className).asSubclass(Activity::class.java)
                activities.add(Robolectric.buildActivity(type, intent).setup().get())
            }
            // The host has no Google Play services either: the error dialog they raise is closed.
            (current as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()
                ?.filter { it.javaClass.name.startsWith("com.google.android.gms.") }?.forEach { it.dismissAllowingStateLoss() }
            activities.removeAll { it.isFinishing && activities.size > 1 }
            Thread.sleep(25)
        } while (System.currentTimeMillis() < end)
    }

    private fun roots(): List<View> = listOfNotNull(openDialog()?.window?.decorView, current.window.decorView)

    private fun openDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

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
        val texts = roots().flatMap { descendants(it) }.filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }
            .map { it.text.toString() }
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
