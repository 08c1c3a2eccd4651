/*
 * Checks JournalPresenterImpl on three seeded entries under a clock fixed to 2024-05-20 UTC. open
 * builds AccountStandIn from careSeed with the entries and a features JSON, logs in, wires the
 * presenter to a FeatureGate over the FEATURE_PREFS preferences, attaches and waits. rows renders
 * each position as a JournalEntry2. Tests see the month headers, the entries, the empty-month row
 * and the recorded JournalView calls.
 */
package journal

import android.app.Application
import android.content.Context
import app.careplan.BoundItems
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.FeatureGate
import app.prefs.SharedPrefsStore
import app.time.Clock
import journal.JournalEntry2.Entry
import journal.JournalEntry2.Header
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JournalPresenterImplTest {

    /**
     * A fixed instant and zone, so results don't depend on the run date or the host's time zone.
     */
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-20T10:00:00Z"), ZoneOffset.UTC))
    private lateinit var standIn: AccountStandIn
    private val view = recorder<JournalView>()
    private lateinit var presenter: JournalPresenterImpl

    private fun open(features: String) {
        standIn = AccountStandIn(careSeed(ENTRIES, features)).start()
        standIn.logIn()
        val gate = FeatureGate(SharedPrefsStore(standIn.context.getSharedPreferences("FEATURE_PREFS", Context.MODE_PRIVATE)))
        presenter = JournalPresenterImpl(gate, standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun rows() = BoundItems<JournalEntry2>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    @Test
    fun entriesAreListedUnderTheirMonths() {
        open("""{"journal": true}""")

        val rows = rows()
        assertEquals(listOf(Header("May 2024", LocalDate.of(2024, 5, 1)), Header("April 2024", LocalDate.of(2024, 4, 1))), rows.filterIsInstance<Header>())
        val entries = rows.filterIsInstance<Entry>()
        assertEquals(listOf("10", "3", "22"), entries.map { it.dateOfMonth })
        // Types come from each entry's group-name: groups 3 and 5 have no journal-groups record,
        // yet their entries are still named.
        assertEquals(listOf("Meal", "Note", "Gratitude"), entries.map { it.type })
        assertEquals("2:00 PM", entries[0].time)
        // Positions 0 and 3 hold headers and 1, 2 and 4 hold entries (1 is e1, as onItemClick
        // shows), so headers get view type 3 and entries get 2.
        assertEquals(listOf(3, 2, 2, 3, 2), (0 until presenter.count).map { presenter.getItemViewType(it) })
        assertEquals(3, presenter.getSpanSize(4))

        presenter.onItemClick(1)
        assertEquals("e1", view.last("openEditor"))
        // Position 3 is the April header; onEntryRemoved there asks for the date picker at that
        // header's year and month, 2024 and 4.
        presenter.onEntryRemoved(3)
        assertEquals(listOf(2024, 4), view.args("showDatePicker").single())
    }

    @Test
    fun aMonthWithoutEntriesSaysSo() {
        open("""{"journal": true}""")
        // Any day of January selects the month; the header below still carries January 1.
        presenter.onMonthSelected(LocalDate.of(2024, 1, 31))
        presenter.awaitIdle()

        // The stand-in ignores the end time, so January is followed by the entries it holds.
        assertEquals(JournalEntry2.EmptyEntry("No entries this month"), rows()[1])
        assertEquals(Header("January 2024", LocalDate.of(2024, 1, 1)), rows()[0])
    }

    @Test
    fun withoutTheFeatureTheJournalIsNotShown() {
        open("""{}""")

        // With an empty features object, the view gets this message with an empty second argument,
        // and showContent is never called.
        assertEquals(listOf("The journal is not available for your account.", ""), view.args("showEmptyState").single())
        assertEquals(listOf<String>(), view.names().filter { it == "showContent" })
    }

    companion object {
        private fun entry(id: String, group: String, name: String, time: String, text: String) =
            """{"id": "$id", "attributes": {"group-id": "$group", "group-name": "$name", "time": "$time", "text": "$text",
                "attachments": [], "created-at": "$time", "created-by": "u1"}}"""

        /**
         * Three entries over two months, plus two journal groups; e2's group 3 and e3's group 5
         * are not among those groups.
         */
        val ENTRIES = """{"caredb/journal-entries": [
            ${entry("e1", "1", "Meal", "2024-05-10 14:00:00", "Salad for lunch")},
            ${entry("e2", "3", "Note", "2024-05-03 09:30:00", "Slept well")},
            ${entry("e3", "5", "Gratitude", "2024-04-22 20:00:00", "A walk with friends")}],
            "caredb/journal-groups": [{"id": "1", "attributes": {"name": "Meal", "share-level": "private"}},
                                      {"id": "2", "attributes": {"name": "Exercise", "share-level": "care-team"}}]}"""
    }
}
