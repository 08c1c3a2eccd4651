/*
 * Edits and deletes a stored weight reading through LorraDorPresenterImpl, attached for the
 * BodyMass chart with one ChartReading and reporting to a recorder view. setUp signs in, builds
 * the presenter around a ChartInfoManager on the same data manager, and waits for the form to
 * load. Each test then acts on the form and reads the chart-readings records back from the
 * server's store.
 */
package lorrador

import android.app.Application
import app.careplan.recorder
import app.charts.ChartInfoManager
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.google.gson.JsonObject
import com.melmenex.myhealth.models.showboat.ChartReading
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LorraDorPresenterImplTest {

    private val clock = Clock(org.threeten.bp.Clock.systemUTC())
    private val standIn = AccountStandIn()
    private val view = recorder<LorraDorView>()
    private lateinit var presenter: LorraDorPresenterImpl
    /**
     * Saving and deleting are both checked against the stored record r-weight-2, the one this
     * reading's time and value describe.
     */
    private val reading = ChartReading(time = "2024-03-06 07:15:00", value = 181.6, valueLabel = "181.6")

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = LorraDorPresenterImpl(ChartInfoManager(standIn.dataManager, standIn.dispatcher), standIn.localeInfo, clock,
            standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view, "BodyMass", reading)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Returns the attributes of the chart-reading record with that id, or null once it is gone,
     * which is how the delete test sees the removal.
     */
    private fun stored(id: String) = standIn.server.store.records("showboat/chart-readings")
        .firstOrNull { it.get("id").asString == id }?.getAsJsonObject("attributes")

    @Test
    fun anEditedReadingIsSavedInPlace() {
        // The form is shown exactly once, with a title, an argument not used here, and a
        // JsonObject holding the reading's fields.
        val (title, _, value) = view.args("showForm").single()
        assertEquals("Edit weight reading", title)
        assertEquals("2024-03-06 07:15:00", (value as JsonObject).get("time").asString)
        assertEquals(181.6, value.get("value").asDouble, 0.0)

        // A deep copy is changed and passed back, so the form's own object is left as it was.
        // Saving must rewrite both value and value-label on the same record.
        presenter.onValueChanged(value.deepCopy().apply { addProperty("value", 180.2) })
        presenter.onSaveClicked()
        presenter.awaitIdle()

        assertEquals(180.2, stored("r-weight-2")!!.get("value").asDouble, 0.0)
        assertEquals("180.2", stored("r-weight-2")!!.get("value-label").asString)
        // drop(1) skips the showForm call. setSaveLoading comes twice, on and then off, before
        // close.
        assertEquals(listOf("setSaveLoading", "setSaveLoading", "close"), view.names().drop(1))
    }

    @Test
    fun aConfirmedDeleteRemovesTheReading() {
        presenter.onDeleteClicked()
        @Suppress("UNCHECKED_CAST")
        val onConfirm = view.args("showConfirmDialog").single()[2] as () -> Unit
        onConfirm()
        presenter.awaitIdle()

        assertEquals(null, stored("r-weight-2"))
        assertTrue(view.names().containsAll(listOf("setLoading2", "dismissConfirmDialog", "close")))
    }

    @Test
    fun aFailedSaveStopsLoadingAndKeepsTheScreen() {
        standIn.server.stop()
        presenter.onSaveClicked()
        presenter.awaitIdle()

        // With the server stopped the save fails: loading is turned on and then off, a generic
        // error is shown, and the screen stays open.
        assertEquals(listOf(listOf<Any?>(true), listOf<Any?>(false)), view.args("setSaveLoading"))
        assertTrue("showGenericError" in view.names() && "close" !in view.names())
    }
}
