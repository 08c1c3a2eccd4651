/*
 * Checks the medication edit presenter as it builds a new statement from an empty store. The name,
 * dose value and unit are set one at a time, and each check shows on its field as its value
 * changes. refresh after onSaveClicked writes the statement with one schedule and closes the
 * screen. The presenter also needs a FileManager, which here is a proxy.
 */
package app.medications.edit

import android.app.Application
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.melmenex.myhealth.util.FileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedicationEditPresenterTest {

    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    private lateinit var standIn: AccountStandIn
    private val view = recorder<MedicationEditView>()
    private lateinit var presenter: MedicationEditPresenter

    // The photo steps are not taken here, so no file is ever read.
    private val noFiles = Proxy.newProxyInstance(FileManager::class.java.classLoader, arrayOf(FileManager::class.java)) { _, _, _ -> null } as FileManager

    private fun open() {
        standIn = AccountStandIn(careSeed("""{"caredb/medication-statements": [], "caredb/medication-schedulers": []}""")).start()
        standIn.logIn()
        presenter = MedicationEditPresenter(noFiles, standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        // Null as the last argument, with an empty store, means these tests only create and never
        // load an existing statement.
        presenter.showConfirmDialog(view.view, "2024-05-08", null)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aNewMedicationIsSavedWithItsSchedule() {
        open()

        // As the saved fields show, showError sets the name, setBudget the dose and showNotes the
        // unit.
        presenter.showError("Aspirin")
        presenter.setBudget(100.0)
        presenter.showNotes("mg")
        presenter.onSaveClicked()
        presenter.refresh()
        presenter.awaitIdle()

        // The single saved statement keeps its values under _ui, with one scheduler starting at
        // 09:00 on the clock's day and all seven days in byday.
        val ui = standIn.server.store.records("caredb/medication-statements").single()
            .getAsJsonObject("attributes").getAsJsonObject("_ui")
        assertEquals("Aspirin", ui.get("display-name").asString)
        assertEquals(100.0, ui.get("dose-value").asDouble, 0.0)
        assertEquals("mg", ui.get("dose-unit").asString)
        val scheduler = ui.getAsJsonArray("schedulers").single().asJsonObject
        assertEquals("2024-05-08 09:00:00", scheduler.get("start-at").asString)
        assertEquals(7, scheduler.getAsJsonArray("byday").size())
        assertTrue("close" in view.names())
    }

    @Test
    fun aMissingNameIsShownOnTheNameField() {
        open()

        // refresh with no name puts the error on the name field and leaves the dose field
        // untouched. Setting a name later clears the error.
        presenter.refresh()

        assertEquals("Enter the medication's name.", view.last("setNameError"))
        assertFalse("setStrength" in view.names())
        presenter.showError("Aspirin")
        assertEquals(null, view.last("setNameError"))
    }

    @Test
    fun aDoseAboveTheLimitIsShownOnTheDoseField() {
        open()

        // The limit is inclusive: 100001 shows the error and 100000 clears it.
        presenter.setBudget(100001.0)
        assertEquals("Enter a value no greater than 100,000.", view.last("setStrength"))
        presenter.setBudget(100000.0)
        assertEquals(null, view.last("setStrength"))
    }
}
