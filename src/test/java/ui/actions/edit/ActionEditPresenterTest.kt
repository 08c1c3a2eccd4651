/*
 * Checks ActionEditPresenter, which groups an action's reminders by their days and writes them
 * back. A fixed UTC clock makes saved start times predictable. The seed gives a1 three reminder
 * schedulers and a2 day and time entries with no schedulers. groups() renders every position into
 * BoundItems. The tests cover grouping and saving, a group without schedulers, adding and editing
 * a new reminder, and a save that fails.
 */
package ui.actions.edit

import android.app.Application
import app.actionreminder.ReminderGroup
import app.careplan.BoundItems
import app.careplan.actionRecord
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionEditPresenterTest {

    /**
     * Saved start-at values take this clock's day, so the expected strings below follow from it.
     */
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-06T10:00:00Z"), ZoneOffset.UTC))
    private val standIn = AccountStandIn(careSeed("""{"caredb/actions": [
        ${actionRecord("a1", "Walk 20 minutes", extra = """"reminder-schedulers": [
            {"id": "s1", "byday": ["MO", "WE"], "start-at": "2024-01-10 18:00:00"},
            {"id": "s2", "byday": ["MO", "WE"], "start-at": "2024-01-10 14:00:00"},
            {"id": "s3", "byday": ["SA"], "start-at": "2024-01-10 15:30:00"}]""")},
        ${actionRecord("a2", "Drink water", extra = """"reminder-days": [{"day": "sunday", "value": 1}],
            "reminder-times": [{"value": "morning", "time": "08:00:00"}]""")}]}"""))
    private val view = recorder<ActionEditView>()
    private lateinit var presenter: ActionEditPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ActionEditPresenter(clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun open(id: String, name: String) {
        presenter.attach(view.view, id, name)
        presenter.awaitIdle()
    }

    private fun groups() = BoundItems<ReminderGroup>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    @Test
    fun remindersAreGroupedByDaysAndSavedBack() {
        open("a1", "Walk 20 minutes")
        assertEquals("Walk 20 minutes", view.last("setName"))
        // s1 and s2 share Monday and Wednesday, so they form one group, and s3 forms the Saturday
        // group. The times are sorted, so 14:00 comes before 18:00 even though s1 is listed first.
        val (weekdays, saturday) = groups()
        assertEquals(listOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY), weekdays.days)
        assertEquals(listOf(LocalTime.of(14, 0), LocalTime.of(18, 0)), weekdays.times.map { it.time })
        // The first time in a group is labelled "At" and each later one "and at".
        assertEquals(listOf("At", "and at"), weekdays.times.map { it.timeLabel })
        assertEquals("Specific days", weekdays.recurrenceLabel)
        assertEquals(listOf(LocalTime.of(15, 30)), saturday.times.map { it.time })

        // Adds a time to the first group. In the saved result it appears as 22:00, after 18:00.
        presenter.addReminderTime(0)
        presenter.setName("Walk 30 minutes")
        presenter.saveClicked()
        presenter.awaitIdle()

        // Only the loading, close and error calls are kept, which shows the save finished without
        // showError.
        assertEquals(listOf("showLoading", "hideLoading", "close"), view.names().filter { it in listOf("showLoading", "hideLoading", "close", "showError") })
        val stored = standIn.server.store.records("caredb/actions").first { it.get("id").asString == "a1" }.getAsJsonObject("attributes")
        assertEquals("Walk 30 minutes", stored.get("description").asString)
        val schedulers = stored.getAsJsonArray("reminder-schedulers").map { it.asJsonObject }
        // The weekday group's times come first in order, then Saturday. Every start-at now carries
        // the fixed clock's day instead of the seeded one.
        assertEquals(listOf("2024-05-06 14:00:00", "2024-05-06 18:00:00", "2024-05-06 22:00:00", "2024-05-06 15:30:00"),
            schedulers.map { it.get("start-at").asString })
        // The existing ids stay with their times, now in time order, and the added scheduler gets
        // the group's days.
        assertEquals(listOf("s2", "s1"), schedulers.take(2).map { it.get("id").asString })
        assertEquals(listOf("MO", "WE"), schedulers[2].getAsJsonArray("byday").map { it.asString })
    }

    @Test
    fun daysAndTimesWithoutSchedulersMakeOneGroup() {
        open("a2", "Drink water")

        // Day entries and time entries without schedulers make up a single group.
        val group = groups().single()
        assertEquals(listOf(DayOfWeek.SUNDAY), group.days)
        assertEquals(listOf(LocalTime.of(8, 0)), group.times.map { it.time })
    }

    @Test
    fun aNewReminderRepeatsEveryDayAtNine() {
        open("a2", "Drink water")
        // A new reminder is added at position 1, with all seven days, 09:00 and the label "Every
        // day".
        presenter.addReminder()

        assertEquals(1, view.last("notifyReminderInserted"))
        val added = groups()[1]
        assertEquals("Every day", added.recurrenceLabel)
        assertEquals(7, added.days.size)
        assertEquals(listOf(LocalTime.of(9, 0)), added.times.map { it.time })

        // Removing Sunday and Saturday leaves the five weekdays, which are labelled "Weekdays".
        presenter.toggleDay(DayOfWeek.SUNDAY, 1)
        presenter.toggleDay(DayOfWeek.SATURDAY, 1)
        assertEquals("Weekdays", groups()[1].recurrenceLabel)
        // Removing position 1 reports that position and brings the count back to 1.
        presenter.removeReminder(1)
        assertEquals(1, view.last("notifyReminderRemoved"))
        assertEquals(1, presenter.count)
    }

    @Test
    fun aFailedSaveSaysSo() {
        open("a2", "Drink water")
        // With the server stopped, the save fails and the view shows the update error.
        standIn.server.stop()
        presenter.saveClicked()
        presenter.awaitIdle()

        assertEquals("Something went wrong updating the action.", view.last("showError"))
    }
}
