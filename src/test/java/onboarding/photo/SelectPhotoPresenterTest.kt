package onboarding.photo

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import com.melmenex.myhealth.util.ContextFileManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectPhotoPresenterTest {

    private val standIn = AccountStandIn()
    private val view = RecordingPhotoView()
    private lateinit var presenter: SelectPhotoPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = SelectPhotoPresenter(standIn.dataManager, ContextFileManager(standIn.context), standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Writes a small file of fixed bytes so there is something to read and upload; its name is
     * what showPhotoFile records.
     */
    private fun photo(): File = File(standIn.context.cacheDir, "photo.jpg").apply {
        writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4))
    }

    /**
     * Blocks on the profile request and returns its photo attribute.
     */
    private fun storedPhoto(): String = runBlocking {
        standIn.dataManager.sessionStore.careDbApi.getProfile(standIn.session.individualId).await().data.attributes.photo
    }

    @Test
    fun aPickedPhotoIsUploadedToTheProfile() {
        presenter.attach(view)
        presenter.awaitIdle()

        presenter.onPhotoSelected(photo())
        presenter.submitClicked()
        presenter.awaitIdle()

        // Attach disables submit. Selecting a photo shows the file, the border and the edit label,
        // hides the select label and enables submit. Submitting wraps the upload in setLoading
        // true and false before closing, after which the profile holds a non-empty photo.
        assertEquals(listOf("disableSubmit", "showPhotoFile photo.jpg", "showPhotoBorder", "showEditLabel",
            "hideSelectLabel", "enableSubmit", "setLoading true", "setLoading false", "close"), view.calls)
        assertTrue(storedPhoto().isNotEmpty())
    }

    @Test
    fun skippingOrSubmittingWithoutAPhotoClosesWithoutUploading() {
        presenter.attach(view)
        presenter.awaitIdle()

        // With no photo selected, both skip and submit just close and nothing is uploaded, so the
        // stored photo stays empty.
        presenter.skipClicked()
        presenter.submitClicked()

        assertEquals(listOf("disableSubmit", "close", "close"), view.calls)
        assertEquals("", storedPhoto())
    }

    @Test
    fun aFailedUploadShowsAnError() {
        presenter.attach(view)
        presenter.awaitIdle()
        presenter.onPhotoSelected(photo())
        // Stopping the server after the photo is picked makes only the upload fail.
        standIn.server.stop()

        presenter.submitClicked()
        presenter.awaitIdle()

        // The failure turns loading off and then shows the error, with no close after it.
        assertEquals("setLoading false", view.calls[view.calls.size - 2])
        assertTrue(view.calls.last().startsWith("showError"))
    }

    private class RecordingPhotoView : SelectPhotoView {
        /**
         * A synchronized list, so adds and reads from different threads do not corrupt it.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override val internalName: String = "SelectPhotoFragment"
        override fun close() { calls.add("close") }
        override fun disableSubmit() { calls.add("disableSubmit") }
        override fun enableSubmit() { calls.add("enableSubmit") }
        override fun setLoading(loading: Boolean) { calls.add("setLoading $loading") }
        override fun openPhotoPicker() { calls.add("openPhotoPicker") }
        override fun showPhotoFile(photoFile: File) { calls.add("showPhotoFile ${photoFile.name}") }
        /**
         * Records only the call name, not the encoded image.
         */
        override fun setPhoto(base64Image: String) { calls.add("setPhoto") }
        override fun showPhotoBorder() { calls.add("showPhotoBorder") }
        override fun showEditLabel() { calls.add("showEditLabel") }
        override fun hideSelectLabel() { calls.add("hideSelectLabel") }
        override fun showError(message: String) { calls.add("showError $message") }
    }
}
