/*
 * Drives the single-value entry presenter through view calls alone, with no login. Values arrive
 * through onValueChanged, which enables or disables saving and sets or clears an error. onSave
 * hands the current value back through showValue and then closes, while onClose hands back null.
 * Going by the error text and the asserts, 0 to 99999.99 is accepted, including 99999.99.
 */
package actionvalue

import android.app.Application
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionValuePresenterTest {

    private val standIn = AccountStandIn(careSeed())
    private val view = recorder<ActionValueView>()
    private lateinit var presenter: ActionValuePresenter

    @Before
    fun setUp() {
        standIn.start()
        presenter = ActionValuePresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aValueInRangeIsHandedBackOnSave() {
        // With no value entered, onSave only disables saving; it neither hands back a value nor
        // closes.
        presenter.onSave()
        assertEquals(listOf("setSaveEnabled"), view.names())

        // 12.5 lies in range and enables saving, so the second onSave hands back 12.5 exactly once
        // and then closes.
        presenter.onValueChanged(12.5)
        presenter.onSave()

        assertEquals(listOf(false, true), view.args("setSaveEnabled").map { it[0] })
        assertEquals(listOf(12.5), view.args("showValue").map { it[0] })
        assertEquals("close", view.names().last())
    }

    @Test
    fun aValueOutOfRangeIsRefused() {
        // 100000 lies just above the top and -1 below zero; both give the same error and a
        // disabled save.
        presenter.onValueChanged(100000.0)
        presenter.onValueChanged(-1.0)

        assertEquals(listOf("Enter a number from 0 to 99999.99."), view.args("setError").map { it[0] }.distinct())
        assertEquals(listOf(false), view.args("setSaveEnabled").map { it[0] }.distinct())
        // 99999.99 is the top of the range: the error is cleared with null and saving is enabled
        // again.
        presenter.onValueChanged(99999.99)
        assertEquals(null, view.last("setError"))
        assertEquals(true, view.last("setSaveEnabled"))
    }

    @Test
    fun closingHandsBackNoValue() {
        // onClose hands back null even though 3.0 was entered.
        presenter.onValueChanged(3.0)
        presenter.onClose()

        assertEquals(listOf<Any?>(null), view.args("showValue").map { it[0] })
        assertEquals("close", view.names().last())
    }
}
