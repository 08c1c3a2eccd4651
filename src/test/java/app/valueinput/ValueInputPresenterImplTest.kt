/*
 * Checks that ValueInputPresenterImpl, attached in Decimal mode without logging in, shows a set
 * decimal with its decimals and reports parsed input through onDecimalChangeListener.
 */
package app.valueinput

import android.app.Application
import app.careplan.recorder
import app.landing.AccountStandIn
import app.time.Clock
import com.melmenex.myhealth.ui.widgets.text.InputType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValueInputPresenterImplTest {

    private val standIn = AccountStandIn()
    private val view = recorder<ValueInputView>()
    private lateinit var presenter: ValueInputPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        presenter = ValueInputPresenterImpl(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attachView(view.view, InputType.Decimal)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aDecimalIsShownWithItsDecimalsAndAClearedFieldPassesNoValue() {
        val passed = mutableListOf<Double?>()
        // Every value the presenter reports is appended, so both order and count are checked.
        presenter.onDecimalChangeListener = { passed += it }

        presenter.doubleValue = 174.6
        // Feeding back the exact text the view was given matches what the field would send after
        // showing it.
        presenter.onTextChanged(view.last("setValue") as String)
        // Across the set value and the two text changes, exactly two values are reported: 174.6,
        // then null for the cleared field.
        presenter.onTextChanged("")

        assertEquals("174.6", view.last("setValue"))
        assertEquals(listOf(174.6, null), passed)
    }
}
