/*
 * Checks FormPresenterImpl's validation, with no login and no network calls. Each test builds a
 * FormSchema in code and binds it with an empty JsonObject. It then updates fields one at a time
 * and reads the latest field error, form error and setSaveButtonEnabled value. Both per-field
 * bounds and limits between two fields are covered.
 */
package app.form

import android.app.Application
import app.careplan.recorder
import app.landing.AccountStandIn
import app.time.Clock
import com.centivo.participant.R
import com.google.gson.JsonObject
import com.melmenex.myhealth.models.common.form.FieldSchemaNumber
import com.melmenex.myhealth.models.common.form.FieldSchemaString
import com.melmenex.myhealth.models.common.form.FormSchema
import com.melmenex.myhealth.models.common.form.FormSchemaLimit
import com.melmenex.myhealth.util.formatDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDateTime

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormPresenterImplTest {

    private val standIn = AccountStandIn()
    private val view = recorder<FormView>()
    private lateinit var presenter: FormPresenterImpl
    private val clock = Clock(org.threeten.bp.Clock.systemUTC())

    @Before
    fun setUp() {
        standIn.start()
        presenter = FormPresenterImpl(clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aNumberOutsideItsBoundsIsFlaggedAndBlocksSaving() {
        val schema = FormSchema(order = listOf("value"), required = listOf("value"),
            properties = mapOf("value" to FieldSchemaNumber(title = "Weight", minimum = 50.0, maximum = 700.0)))
        // Empty data leaves the required value missing.
        presenter.bind(view.view, schema, JsonObject())
        // Saving is disabled as soon as the form is bound.
        assertEquals(false, view.last("setSaveButtonEnabled"))

        presenter.updateNumber("value", 800.0)
        // 800 is above the maximum of 700. The expected message puts in 700 formatted by
        // formatDecimal, paired with the field name.
        assertEquals(listOf("value", standIn.localize(R.string.inputValidationAboveMaxError, mapOf("max" to 700.0.formatDecimal()))),
            view.args("showFieldError").last())
        assertEquals(false, view.last("setSaveButtonEnabled"))

        presenter.updateNumber("value", 180.0)
        // A valid value sends an empty string for the field, which clears its error.
        assertEquals(listOf("value", ""), view.args("showFieldError").last())
        assertEquals(true, view.last("setSaveButtonEnabled"))
    }

    @Test
    fun aBrokenLimitBetweenTwoFieldsShowsItsErrorAndBlocksSaving() {
        // The single limit requires beginTime to be before endTime, otherwise it shows its own
        // error text.
        val schema = FormSchema(order = listOf("beginTime", "endTime"), required = listOf("beginTime", "endTime"),
            limits = listOf(FormSchemaLimit(error = "Bedtime must be before wake-up time.", lhs = "beginTime", op = "<", rhs = "endTime")),
            properties = mapOf("beginTime" to FieldSchemaString(title = "Bedtime", choiceType = "Datetime"),
                "endTime" to FieldSchemaString(title = "Wake-up time", choiceType = "Datetime")))
        presenter.bind(view.view, schema, JsonObject())
        presenter.updateDatetime("beginTime", LocalDateTime.of(2024, 3, 10, 6, 30))
        // Bedtime is now after wake-up time, so the limit is broken.
        presenter.updateDatetime("endTime", LocalDateTime.of(2024, 3, 9, 22, 0))

        // A broken limit is reported through showError for the whole form, not through
        // showFieldError.
        assertEquals("Bedtime must be before wake-up time.", view.last("showError"))
        assertEquals(false, view.last("setSaveButtonEnabled"))

        // Wake-up 30 minutes after bedtime satisfies the limit, and both required fields are set.
        presenter.updateDatetime("endTime", LocalDateTime.of(2024, 3, 10, 7, 0))
        assertEquals(true, view.last("setSaveButtonEnabled"))
    }
}
