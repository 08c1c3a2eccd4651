/*
 * Checks PasswordInputPresenterImpl's password rules and its visibility toggle. The second
 * attachView argument decides whether rules are fetched. When it is true, the served rules reach
 * setRules once onRulesShown is called, and each onPasswordChanged sends them again with isValid
 * updated. When it is false, no rules are shown. RecordingPasswordView keeps only the last rule
 * list it was given, so each check reads the current state.
 */
package passwordinput

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PasswordInputPresenterImplTest {

    private val standIn = AccountStandIn()
    private val view = RecordingPasswordView()
    private lateinit var presenter: PasswordInputPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        presenter = PasswordInputPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Types the password and returns the validity of each rule as last shown, in rule order.
     */
    private fun valid(password: String): List<Boolean> {
        presenter.onPasswordChanged(password)
        return view.shown.map { it.isValid }
    }

    @Test
    fun theServedRulesAreTickedAsThePasswordIsTyped() {
        presenter.attachView(view, true)
        presenter.awaitIdle()
        presenter.onRulesShown()

        assertEquals(listOf("Use at least 8 characters.", "Use at least one number."), view.shown.map { it.label })
        assertEquals(listOf(false, false), view.shown.map { it.isValid })
        // abc1 fails the length rule but has a number, and abcdefgh is long enough but has no
        // number. abcdefg1 meets both rules at exactly 8 characters.
        assertEquals(listOf(false, true), valid("abc1"))
        assertEquals(listOf(true, false), valid("abcdefgh"))
        assertEquals(listOf(true, true), valid("abcdefg1"))
    }

    @Test
    fun anInactiveInputFetchesNoRules() {
        presenter.attachView(view, false)
        presenter.awaitIdle()
        presenter.onRulesShown()
        presenter.onPasswordChanged("abcdefg1")

        // When inactive, neither onRulesShown nor typing ever delivers rules.
        assertEquals(emptyList<PasswordRule>(), view.shown)
    }

    @Test
    fun theToggleShowsAndHidesThePassword() {
        presenter.attachView(view, false)
        presenter.onVisibilityToggled()
        // Starting from hidden, two toggles show and then hide the password.
        presenter.onVisibilityToggled()

        assertEquals(listOf("showPassword", "hidePassword"), view.toggles)
    }

    private class RecordingPasswordView : PasswordInputView2 {
        /**
         * Replaced, not appended, on every setRules call.
         */
        var shown: List<PasswordRule> = emptyList()
        val toggles = mutableListOf<String>()
        override val internalName: String = "PasswordInputView"
        override fun showPassword() { toggles.add("showPassword") }
        override fun hidePassword() { toggles.add("hidePassword") }
        override fun setRules(validationRules: List<PasswordRule>) { shown = validationRules }
    }
}
