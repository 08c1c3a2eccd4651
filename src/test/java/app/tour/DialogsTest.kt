/*
 * Shows CustomDialog and TourDialog on a themed activity under Robolectric and inspects their
 * views. links reads the dialog's message and collects the target of every URLSpan. This lets the
 * first test compare a plain message, where the link is found in the text, with an HTML message
 * passed with innerHtmlAsIs, whose own anchor target is kept.
 */
package app.tour

import android.app.Application
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.landing.AccountStandIn
import app.landing.themedActivity
import com.centivo.participant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The message dialog and the page tour, as the app shows them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogsTest {
    /**
     * Property initializers run in order, so env is started before themedActivity builds the
     * activity.
     */
    private val env = AccountStandIn().start()
    private val activity = themedActivity()

    @After
    fun stop() = env.stop()

    private fun links(dialog: CustomDialog): List<String> {
        // A message without spans is not a Spanned, so it yields an empty list instead of failing
        // the cast.
        val text = dialog.findViewById<TextView>(R.id.dialogMessage)!!.text as? Spanned ?: return emptyList()
        return text.getSpans(0, text.length, URLSpan::class.java).map { it.url }
    }

    @Test
    fun aPlainMessageGetsLinksAndAnHtmlMessageKeepsItsOwn() {
        val plain = CustomDialog(activity, env.localizer)
        plain.showInfo("Help", "Visit https://help.example.org for more.")
        assertEquals(listOf("https://help.example.org"), links(plain))

        val html = CustomDialog(activity, env.localizer)
        // Only the anchor's href is expected as a span target, not any text that might look like a
        // link.
        html.showInfo("Help", HtmlCompat.fromHtml("Read <a href=\"https://help.example.org/terms\">the terms</a>.", 0), innerHtmlAsIs = true)
        assertEquals(listOf("https://help.example.org/terms"), links(html))
    }

    @Test
    fun theTourShowsItsPageCard() {
        val tour = TourDialog(activity)
        tour.showTour(listOf(TourPage(closeLabel = "Not now", imageRes = R.drawable.ic_check, message = "The app has a fresh design.", nextLabel = "Take the tour", title = "A new look"))) {}
        // Idling the main looper runs the queued work, such as layout, before the card's height is
        // read.
        ShadowLooper.idleMainLooper()

        assertTrue(tour.findViewById<View>(R.id.tourPageViewCard)!!.height > 0)
    }
}
