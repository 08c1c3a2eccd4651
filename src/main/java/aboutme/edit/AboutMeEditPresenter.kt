/*
 * Edits the signed-in individual's profile. On attach it loads the gender options and the
 * individual together and copies the individual's attributes into mutable fields, which the view
 * callbacks then overwrite. On save it sends replace operations for the fields that differ from
 * the loaded record, and it uploads any locally picked photo in a separate coroutine. The two
 * status strings let whichever job finishes last hide the loading indicator and close the screen.
 * Photo removal either discards a pending local file or deletes the photo on the server and
 * fetches the individual again.
 */
package aboutme.edit

import com.melmenex.myhealth.models.JsonApiPatchData
import com.melmenex.myhealth.models.PatchModel
import com.melmenex.myhealth.models.PatchModelString
import com.melmenex.myhealth.models.UpdateRequest
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.Individual
import com.melmenex.myhealth.models.common.OptionsAttrs
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.parseDateOrNull
import com.centivo.participant.R
import app.common.data.SelectOption
import app.data.DataManager
import app.time.DateFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import java.io.File

class AboutMeEditPresenter(
    private val fileRoutines: FileManager,
    private val dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<AboutMeEditView>(dataManager, i18n, dispatcher, Page.AboutMeEdit),
    AboutMeEditPresenterContract {

    private val individualRepository = dataManager.sessionStore.careDbApi
    private val optionsRepository = dataManager.sessionStore.showboatApi

    /**
     * Baseline for diffing in buildPatchList. It stays null until a load succeeds, and then every
     * comparison is against null: for example, firstName "" != null, so every field is patched.
     */
    private var individualRecord: Record<Individual>? = null
    /**
     * A photo picked locally but not yet uploaded. When set, refreshView shows it instead of the
     * server photoLink, and remove discards it without calling the server.
     */
    private var photoFile: File? = null

    /**
     * Edited values. applyIndividual seeds them from the server, and the view callbacks replace
     * them as the user types or selects.
     */
    private var firstName = ""
    private var lastName = ""
    private var preferredName = ""
    private var birthDate: LocalDate? = null
    private var gender = ""
    private var contactPhoneMobile = ""

    // The screen closes only once both the photo upload and the profile patch are idle again.
    private var photoStatus = "idle"
    /**
     * Takes "idle", "saving" or "failed"; only "idle" lets the other job's completion hide the
     * loader and close.
     */
    private var saveStatus = "idle"

    override fun attach(view: AboutMeEditView) {
        super.attach(view)
        launch { fetchIndividualAndGenders() }
    }

    override fun onFirstNameChanged(value: String) {
        firstName = value
    }

    override fun onLastNameChanged(value: String) {
        lastName = value
    }

    override fun onPreferredNameChanged(value: String) {
        preferredName = value
    }

    override fun onDateOfBirthSelected(value: LocalDate) {
        birthDate = value
    }

    override fun onGenderSelected(value: String) {
        gender = value
    }

    override fun onMobilePhoneChanged(value: String) {
        contactPhoneMobile = value
    }

    override fun onHeaderActionClicked() {
        recordEvent(ButtonTap(Button.Save))

        // Built before launching, so the patch captures the field values at the moment of the tap.
        val patchList = buildPatchList()

        // With no changes, patchIndividual returns early and saveStatus stays "idle", so a photo
        // upload alone can close the screen.
        launch { patchIndividual(patchList) }

        val currentPhotoFile = photoFile ?: return
        launch { uploadPhoto(currentPhotoFile) }
    }

    override fun onPhotoClicked() {
        recordEvent(ButtonTap(Button.EditPhoto))
        view?.refresh()
    }

    override fun onPhotoFileSelected(value: File) {
        photoFile = value
        view?.showPhotoFile(value)
        view?.showRemovePhotoButton()
    }

    override fun onRemovePhotoRequested() {
        recordEvent(ButtonTap(Button.RemovePhoto))

        // Discarding a pending file reverts to the server photo with no network call. Clearing a
        // "failed" photo status lets a later successful patch close the screen.
        if (photoFile != null) {
            photoFile = null
            if (photoStatus == "failed") {
                photoStatus = "idle"
            }
            updatePhotoView(individualRecord?.attributes?.photoLink)
        } else {
            // No local file means the server-side photo is removed; the loader stays up until the
            // refetch in fetchIndividual finishes.
            view?.showLoading()
            launch { removePhoto() }
        }
    }

    /**
     * Adds one replace operation per field whose edited value differs from the loaded attribute.
     * Example: loaded lastName "Lee" and edited "Leigh" give ("replace", "/last-name", "Leigh"). A
     * field the server returned as null is loaded as "", and "" != null, so that field is included
     * even when unedited.
     */
    private fun buildPatchList(): ArrayList<PatchModel> {
        val patchList = ArrayList<PatchModel>()

        val attrs = individualRecord?.attributes

        if (firstName != attrs?.firstName) {
            patchList.add(PatchModelString("replace", "/first-name", firstName))
        }

        if (lastName != attrs?.lastName) {
            patchList.add(PatchModelString("replace", "/last-name", lastName))
        }

        if (preferredName != attrs?.preferredName) {
            patchList.add(PatchModelString("replace", "/preferred-name", preferredName))
        }

        // The date is compared in server format. If both sides are null, nothing is sent; if only
        // the edited date is null, "" is sent.
        val formattedBirthDate = birthDate?.formatDate(DateFormat.ServerDate)

        if (formattedBirthDate != individualRecord?.attributes?.birthDate) {
            patchList.add(PatchModelString("replace", "/birth-date", formattedBirthDate ?: ""))
        }

        // A blank server gender is loaded as "unknown", which differs from the stored value, so
        // gender is then included.
        if (gender != attrs?.gender) {
            patchList.add(PatchModelString("replace", "/gender", gender))
        }

        if (contactPhoneMobile != attrs?.contactPhoneMobile) {
            patchList.add(
                PatchModelString("replace", "/contact-phone-mobile", contactPhoneMobile)
            )
        }

        return patchList
    }

    private suspend fun patchIndividual(patchList: ArrayList<PatchModel>) {
        // An empty list leaves saveStatus unchanged and shows no loader.
        if (patchList.isEmpty()) return

        saveStatus = "saving"

        // The same id goes into both the request path and the JSON:API body.
        val individualId = prefs.individualId

        val request = UpdateRequest(
            data = JsonApiPatchData(
                type = "individuals",
                attributes = patchList,
                id = individualId
            )
        )

        view?.showLoading()

        try {
            individualRepository.updateIndividual(individualId, request).await()
        } catch (throwable: Throwable) {
            saveStatus = "failed"
            // If a photo upload is still running, the loader stays up and that upload's completion
            // decides what to hide.
            if (photoStatus == "idle") {
                view?.hideLoading()
            }
            view?.showGenericError(localize(R.string.genericErrorContextSaveAccount))
            recordEvent(ApiError(throwable))
            return
        }

        saveStatus = "idle"
        // Closes only when no photo upload is pending; otherwise the photo timer callback closes
        // once it sees saveStatus "idle".
        if (photoStatus == "idle") {
            view?.hideLoading()
            view?.close()
        }
    }

    private suspend fun removePhoto() {
        try {
            individualRepository.removeProfilePhoto(prefs.individualId).await()
        } catch (throwable: Throwable) {
            view?.hideLoading()
            view?.showGenericError(
                localize(R.string.genericErrorContextRemoveProfilePhoto)
            )
            recordEvent(ApiError(throwable))
            return
        }

        // Refetches so the view shows the server's state after removal. applyIndividual then
        // overwrites any unsaved edits with server values.
        launch { fetchIndividual() }
    }

    private suspend fun fetchIndividual() {
        val response: Response<Individual> = try {
            // includePhotoLink is true so updatePhotoView receives the current link, or none after
            // a removal.
            individualRepository.getIndividualAsync(
                id = prefs.individualId,
                includePhotoLink = true
            ).await()
        } catch (throwable: Throwable) {
            view?.hideLoading()
            view?.showGenericError(localize(R.string.genericErrorContextGetAccount))
            recordEvent(ApiError(throwable))
            return
        }

        view?.hideLoading()
        applyIndividual(response.data)
    }

    private suspend fun fetchIndividualAndGenders() {
        view?.showLoading()

        val individualId = prefs.individualId

        val responses = try {
            // Fails as a whole if either request throws. Results come back in argument order, so
            // index 0 is the genders and index 1 is the individual.
            awaitAll(
                optionsRepository.getOptions("genders"),
                individualRepository.getIndividualAsync(
                    id = individualId,
                    includePhotoLink = true
                )
            )
        } catch (throwable: Throwable) {
            view?.hideLoading()
            view?.showGenericError(localize(R.string.genericErrorContextGetAccount))
            recordEvent(ApiError(throwable))
            return
        }

        // The list holds a common supertype, so each item is safe-cast back; a failed cast just
        // skips that part of the view update.
        val gendersResponse = responses[0] as? Response<*>
        val individualResponse = responses[1] as? Response<*>

        view?.hideLoading()

        (gendersResponse?.data?.attributes as? OptionsAttrs)?.let { options ->
            view?.setGenderOptions(
                options.options.map { option ->
                    SelectOption(
                        label = option.name,
                        value = option.value
                    )
                }
            )
        }

        individualResponse?.let { response ->
            (response.data.attributes as? Individual)?.let {
                // Rewraps the response data as a Record so that applyIndividual and the diff use
                // one shape.
                applyIndividual(
                    Record(
                        attributes = it,
                        id = response.data.id,
                        type = response.data.type
                    )
                )
            }
        }
    }

    private suspend fun uploadPhoto(file: File) {
        photoStatus = "saving"
        view?.showLoading()

        try {
            dataManager.uploadFormAsync(fileRoutines, file).await()
        } catch (throwable: Throwable) {
            photoStatus = "failed"
            if (saveStatus == "idle") {
                view?.hideLoading()
            }
            view?.showGenericError(
                localize(R.string.genericErrorContextAddProfilePhoto)
            )
            recordEvent(ApiError(throwable))
            return
        }

        // After a successful upload, marking the photo idle waits 500 ms on the view's timer. The
        // screen closes only if the profile patch is also idle by then.
        view?.startTimer(500) {
            photoStatus = "idle"
            if (saveStatus == "idle") {
                view?.hideLoading()
                view?.close()
            }
        }
    }

    /**
     * Replaces the baseline and all edited fields, then pushes them to the view.
     */
    private fun applyIndividual(individual: Record<Individual>) {
        individualRecord = individual

        val attributes = individual.attributes
        firstName = attributes.firstName ?: ""
        lastName = attributes.lastName ?: ""
        preferredName = attributes.preferredName ?: ""
        birthDate = attributes.birthDate?.parseDateOrNull()
        // Maps a null or blank gender to "unknown" so the gender selector always gets a value.
        gender = if (attributes.gender.isNullOrBlank()) "unknown" else attributes.gender
        contactPhoneMobile = attributes.contactPhoneMobile ?: ""

        refreshView()
    }

    private fun updatePhotoView(photoUrl: String?) {
        view?.showPhotoUrl(photoUrl)

        // Null and empty links both hide the remove button, since there is no server photo to
        // delete.
        if (photoUrl.isNullOrEmpty()) {
            view?.hideRemovePhotoButton()
        } else {
            view?.showRemovePhotoButton()
        }
    }

    private fun refreshView() {
        view?.apply {
            // Copied to a local val so the smart cast to non-null holds inside the branch.
            val currentPhotoFile = photoFile
            // A pending local photo takes precedence over the server photo link.
            if (currentPhotoFile != null) {
                showPhotoFile(currentPhotoFile)
            } else {
                updatePhotoView(individualRecord?.attributes?.photoLink)
            }

            setFirstName(firstName)
            setLastName(lastName)
            setPreferredName(preferredName)
            setDateOfBirth(birthDate)
            setGender(gender)
            setMobilePhone(contactPhoneMobile)
        }
    }
}
