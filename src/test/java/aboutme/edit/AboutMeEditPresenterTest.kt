/*
 * Checks that AboutMeEditPresenter saves a logged-in account's edits to the server behind standIn.
 * What was saved is read back from that server through served(), not from the view. Most tests
 * drive the presenter directly with RecordingAboutMeEditView, which counts close and
 * showGenericError calls and keeps the last value of each field. One test hosts the real
 * AboutMeEditFragment under MelmenexApp and drives its date picker. Every edit is followed by
 * onHeaderActionClicked and then awaitIdle or waitUntil before the asserts.
 */
package aboutme.edit

import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import app.common.data.SelectOption
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.landing.hostFragment
import app.landing.waitUntil
import com.centivo.participant.R
import com.melmenex.myhealth.MelmenexApp
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.FileManager
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.threeten.bp.LocalDate
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutMeEditPresenterTest {

    private val standIn = AccountStandIn()
    private val view = RecordingAboutMeEditView()
    private lateinit var presenter: AboutMeEditPresenter

    /**
     * A FileManager over temporary files: a file's key is its name, and its request body is built
     * from the file itself.
     */
    private val files = object : FileManager {
        override fun getFileKey(file: File) = file.name
        override fun createCacheFile(): File = File.createTempFile("photo", ".jpg")
        override fun createNamedFile(name: String): File = File.createTempFile(name, ".jpg")
        override fun openFileSink(file: File): RequestBody = file.asRequestBody()
    }

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = AboutMeEditPresenter(files, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Blocks until the careDbApi that the presenter also uses returns the individual, so asserts
     * compare against what the server stored.
     */
    private fun served() = runBlocking {
        standIn.dataManager.sessionStore.careDbApi.getIndividualAsync(standIn.session.individualId).await().data.attributes
    }

    @Test
    fun editedDetailsAreSavedAndTheScreenCloses() {
        // These values come from the load that setUp waited for; the gender options must arrive
        // with these labels in this order.
        assertEquals("Sam", view.values["firstName"])
        assertEquals(LocalDate.of(1980, 4, 12), view.birthDate)
        assertEquals(listOf("Female", "Male", "Other", "Prefer not to say"), view.genders.map { it.label })

        presenter.onPreferredNameChanged("Sammy")
        // The gender is selected by its option value, the lowercase "other" that the server then
        // stores.
        presenter.onGenderSelected("other")
        presenter.onHeaderActionClicked()
        presenter.awaitIdle()

        assertEquals("Sammy", served().preferredName)
        assertEquals("other", served().gender)
        // A field that was not edited keeps its loaded value.
        assertEquals("Sam", served().firstName)
        // A successful save closes the screen exactly once.
        assertEquals(1, view.closed)
    }

    /** The screen as the app hosts it: the birth date field opens a picker, and the date picked is saved. */
    @Test
    @Config(application = MelmenexApp::class)
    fun theBirthDateIsPickedOnTheScreenAndSaved() {
        val fragment = AboutMeEditFragment()
        // hostFragment gives the fragment its view; waitUntil then waits until the loaded birth
        // date fills the field, so the click acts on a loaded screen.
        hostFragment(fragment)
        val birthDate = fragment.requireView().findViewById<TextInputView>(R.id.aboutMeEditFragmentDateOfBirth)
        waitUntil { !birthDate.text.isNullOrEmpty() }

        birthDate.findViewById<View>(R.id.textInputViewTouchTargetButton).performClick()
        // The touch target opens a DatePickerDialog, taken here as the latest dialog Robolectric
        // has shown.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from zero, so (1981, 4, 13) is May 13, stored as
        // 1981-05-13.
        picker.updateDate(1981, 4, 13)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Running the main looper delivers the picker's date-set callback before Save is clicked.
        ShadowLooper.idleMainLooper()
        // Save goes through the presenter injected into this fragment, the one that received the
        // picked date.
        fragment.injectedPresenter.onHeaderActionClicked()
        // waitUntil polls served() until the new date is stored.
        waitUntil { served().birthDate == "1981-05-13" }

        assertEquals("1981-05-13", served().birthDate)
    }

    @Test
    fun aFailedSaveKeepsTheScreenOpenAndSaysSo() {
        // With the server stopped the save fails: the screen stays open and exactly one generic
        // error is shown.
        standIn.server.stop()

        presenter.onFirstNameChanged("Samuel")
        presenter.onHeaderActionClicked()
        presenter.awaitIdle()

        assertEquals(0, view.closed)
        assertEquals(1, view.errors)
    }

    @Test
    fun aNameChangeSavedAfterRemovingAPhotoThatFailedToUploadClosesTheScreen() {
        // Saving with a photo file that does not exist gives one error and leaves the screen open.
        presenter.onPhotoFileSelected(File("missing-photo.jpg"))
        presenter.onHeaderActionClicked()
        presenter.awaitIdle()
        assertEquals(1, view.errors)

        // After the photo is removed, the second save carries only the name change; it reaches the
        // server and closes the screen once, while the error count stays at one.
        presenter.onRemovePhotoRequested()
        presenter.onFirstNameChanged("Samuel")
        presenter.onHeaderActionClicked()
        presenter.awaitIdle()

        assertEquals("Samuel", served().firstName)
        assertEquals(1, view.closed)
    }
}

/**
 * Records the edit view: it counts close and showGenericError calls, keeps the last value of each
 * field, and ignores loading and photo calls. startTimer runs onFinished at once, so nothing the
 * presenter puts behind a timer has to be waited for.
 */
class RecordingAboutMeEditView : AboutMeEditView {
    val values = mutableMapOf<String, String>()
    var birthDate: LocalDate? = null
    var genders: List<SelectOption<String>> = emptyList()
    var closed = 0
    var errors = 0

    override val internalName: String = "AboutMeEditFragment"
    override fun showGenericError(errorContext: String) { errors++ }
    override fun showLoading() = Unit
    override fun hideLoading() = Unit
    override fun setPreferredName(preferredName: String) { values["preferredName"] = preferredName }
    override fun setFirstName(firstName: String) { values["firstName"] = firstName }
    override fun setLastName(lastName: String) { values["lastName"] = lastName }
    override fun setDateOfBirth(date: LocalDate?) { birthDate = date }
    override fun setGender(gender: String) { values["gender"] = gender }
    override fun setMobilePhone(mobilePhone: String) { values["mobilePhone"] = mobilePhone }
    override fun showPhotoFile(photoFile: File) = Unit
    override fun showPhotoUrl(url: String?) = Unit
    override fun showRemovePhotoButton() = Unit
    override fun hideRemovePhotoButton() = Unit
    override fun setGenderOptions(options: List<SelectOption<String>>) { genders = options }
    override fun refresh() = Unit
    override fun close() { closed++ }
    override fun startTimer(timeout: Int, onFinished: () -> Unit) = onFinished()
}
