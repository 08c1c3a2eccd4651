package app.devices.view

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.occasion.OccasionItem
import app.time.Clock
import com.centivo.participant.R
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.integrator.NutritionLogPost
import events.AnalyticsEvent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NutritionLogPresenterTest {

    // Friday 10 January 2025, 12:00 UTC
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2025-01-10T12:00:00Z"), ZoneOffset.UTC))
    /**
     * Started when the instance is built, and JUnit builds one instance per test. Each test then
     * logs in itself before seeding logs.
     */
    private val standIn = AccountStandIn().start()
    private val view = recorder<DevicePairingView>()
    private val presenter = NutritionLogPresenter(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)

    /**
     * Posts one log at 08:15 UTC on the given date and returns the id the service assigns.
     */
    private fun log(itemId: String, occasion: String, qty: Double, unit: String, date: String = "2025-01-10") = runBlocking {
        standIn.dataManager.sessionStore.integratorApi.createNutritionLog(PostRequest(PostRecord("nutrition-logs",
            NutritionLogPost("${date}T08:15:00Z", date, standIn.session.individualId, itemId, occasion, qty, unit)))).await().data.id
    }

    private fun open() {
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    /**
     * Four occasion positions, 0 to 3, with snack last.
     */
    private fun cards() = BoundItems<OccasionItem>().also { b -> repeat(4) { presenter.bindOccasion(b, it) } }.items

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun theDayShowsEachOccasionWithItsLoggedFoodAndTheCaloriesLeftOfTheGoal() {
        standIn.logIn()
        log("food-oatmeal", "breakfast", 2.0, "cup")
        // Logged the day before, so it must not appear on 10 January.
        log("food-banana", "snack", 1.0, "medium", date = "2025-01-09")
        open()

        assertEquals(4, view.last("showOccasions"))
        val breakfast = cards().first()
        assertEquals(listOf("breakfast", "Breakfast", "300 cal", 1), listOf(breakfast.name, breakfast.displayName, breakfast.calories, breakfast.itemCount))
        assertEquals(R.drawable.ic_ico_breakfast, breakfast.icon)
        // The last card is the snack, empty because the banana belongs to the previous day.
        assertEquals("", cards().last().calories)
        val row = BoundItems<AnalyticsEvent>().also { presenter.showResults("breakfast", it, 0) }.items.single() as AnalyticsEvent.Item
        assertEquals(listOf("Oatmeal", "300 cal", "2 cup", "food-oatmeal"), listOf(row.name, row.calories, row.servingSize, row.itemId))
        // Goal 2,000, eaten 300, left 2,000 − 300 = 1,700.
        assertEquals(listOf("2,000", "300", "1,700", R.color.green_blue), view.args("showReadingStep").last())
        // The clock's date is the day shown, so the group reads as today.
        assertEquals(standIn.localize(R.string.today), view.last("showReadingGroup"))
    }

    @Test
    fun deletingAnItemReloadsTheDayWithoutIt() {
        standIn.logIn()
        log("food-banana", "snack", 1.0, "medium")
        open()
        // Card 3 is the snack, holding the banana logged today.
        assertEquals("105 cal", cards()[3].calories)

        presenter.onOccasionItemDelete("snack", 0)
        presenter.awaitIdle()

        assertEquals(0, cards()[3].itemCount)
        // With the only log deleted, nothing is eaten and the whole 2,000 is left.
        assertEquals(listOf("2,000", "0", "2,000", R.color.green_blue), view.args("showReadingStep").last())
    }

    @Test
    fun withOneMealPlanFillingTheDaySkipsThePicker() {
        standIn.logIn()
        open()
        assertTrue("showFillFromMealPlanButton" in view.names())

        // There is a single meal plan, so the click opens it directly with the day's date and no
        // options dialog.
        presenter.onFillFromMealPlanClick()

        assertEquals(listOf("plan-sample", "2025-01-10"), view.args("openDeviceDetail").single())
        assertTrue("showOptionsDialog" !in view.names())
    }

    @Test
    fun aFailedDeleteShowsTheDeleteError() {
        standIn.logIn()
        log("food-banana", "snack", 1.0, "medium")
        open()
        // Stopped after the day loaded, so only the delete fails.
        standIn.server.stop()

        presenter.onOccasionItemDelete("snack", 0)
        presenter.awaitIdle()

        assertEquals(standIn.localize(R.string.genericErrorContextNutritionDeleteLog), view.last("showGenericError"))
    }
}
