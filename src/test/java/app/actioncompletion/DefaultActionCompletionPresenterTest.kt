/*
 * Checks that the completion dialog presenter forwards a create-action tap to its view only while
 * a view is attached. After detach, the same call records nothing and must not fail. No login is
 * needed.
 */
package app.actioncompletion

import android.app.Application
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
class DefaultActionCompletionPresenterTest {

    private val standIn = AccountStandIn()
    private val view = recorder<ActionCompletionView>()
    private lateinit var presenter: DefaultActionCompletionPresenter

    @Before
    fun setUp() {
        standIn.start()
        presenter = DefaultActionCompletionPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        standIn.stop()
    }

    @Test
    fun createActionOpensTheCreatorOnlyWhileAttached() {
        presenter.attach(view.view)
        presenter.onCreateActionClicked()
        presenter.detach()
        // After detach this second tap must leave the recorded calls unchanged.
        presenter.onCreateActionClicked()

        assertEquals(listOf("navigateToCreateAction"), view.names())
    }
}
