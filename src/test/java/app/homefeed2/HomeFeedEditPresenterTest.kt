package app.homefeed2

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.prefs.PrefKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeFeedEditPresenterTest {

    private val standIn = AccountStandIn()
    private val presenters = mutableListOf<HomeFeedEditPresenterImpl>()

    @After
    fun tearDown() {
        presenters.forEach { it.detach() }
        standIn.stop()
    }

    private fun openEditor(recording: RecordingView<HomeFeedEditView>): HomeFeedEditPresenterImpl {
        val presenter = HomeFeedEditPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenters += presenter
        presenter.attach(recording.view)
        presenter.awaitIdle()
        return presenter
    }

    /** The features pinned on the server for the signed-in individual, read through the app's API. */
    private fun pinnedOnServer(): List<String> = runBlocking {
        val api = standIn.dataManager.sessionStore.showboatApi
        val prefs = api.getPreferences(standIn.session.getString(PrefKey.USER_ID, "")).await().data.attributes
        prefs.individualPreferences.firstOrNull { it.id == standIn.session.individualId }?.pinnedFeatures.orEmpty()
    }

    @Test
    fun tappingAShortcutPinsItAndTappingItAgainInANewEditorUnpinsIt() {
        standIn.start()
        standIn.logIn()

        // Opening the editor lists the served pinnable features, none pinned yet.
        val first = RecordingView(HomeFeedEditView::class.java)
        val editor = openEditor(first)
        assertEquals(4, editor.count)
        assertTrue("refreshList" in first.names())
        assertEquals("setLoading false", first.calls.last { it.startsWith("setLoading") })
        assertTrue(pinnedOnServer().isEmpty())

        // Tapping the first row ("actions") pins it on the server and redraws the row.
        editor.onItemClick(0)
        editor.awaitIdle()
        assertTrue(first.calls.contains("updateItem 0"))
        assertFalse("showGenericError" in first.names())
        assertEquals(listOf("actions"), pinnedOnServer())

        // A new editor reads the pin back, so the same tap now unpins it.
        val second = RecordingView(HomeFeedEditView::class.java)
        val reopened = openEditor(second)
        reopened.onItemClick(0)
        reopened.awaitIdle()
        assertFalse("showGenericError" in second.names())
        assertTrue(pinnedOnServer().isEmpty())
    }
}
