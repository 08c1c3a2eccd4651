/*
 * Drives the photo-selection step: on attach it disables submit and loads the existing profile
 * photo, a newly picked file replaces it and enables submit, and submit uploads that file before
 * closing. selectedPhoto is the shared state that decides both whether the fetched photo may be
 * shown and whether submit uploads or just closes.
 */
package onboarding.photo

import app.api.CareDbApi
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import java.io.File

class SelectPhotoPresenter(
    private val dataManager: DataManager,
    private val fileRoutines: FileManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<SelectPhotoView>(dataManager, i18n, dispatcher), PhotoPresenter {
    /**
     * Set only by onPhotoSelected; stays null while only the fetched profile photo is on screen.
     */
    private var selectedPhoto: File? = null
    private val profileApi: CareDbApi = dataManager.sessionStore.careDbApi

    override fun attach(view: SelectPhotoView) {
        super.attach(view)
        view.disableSubmit()
        launch { fetchPhoto() }
    }

    /** Photo Handling ----------------------------------------------------------------------------*/

    override fun onPhotoSelected(photoFile: File) {
        selectedPhoto = photoFile
        view?.showPhotoFile(photoFile)
        showPhotoControls()
    }

    override fun requestPickPhoto() {
        view?.openPhotoPicker()
    }

    private suspend fun fetchPhoto() {
        runCatching {
            profileApi
                .getProfile(prefs.individualId)
                .await()
        }.onSuccess {
            val photo = it.data.attributes.photo
            // The selectedPhoto check keeps a fetch that finishes late from replacing a photo the
            // user already picked; an empty photo string leaves submit disabled.
            if (photo.isNotEmpty() && selectedPhoto == null) {
                view?.setPhoto(photo)
                showPhotoControls()
            }
        }.onFailure {
            recordEvent(ApiError(it))
        }
    }

    private fun showPhotoControls() {
        view?.showPhotoBorder()
        view?.showEditLabel()
        view?.hideSelectLabel()
        view?.enableSubmit()
    }

    private suspend fun uploadPhoto(file: File) {
        // Loading is cleared in both result branches below.
        view?.setLoading(true)
        runCatching {
            dataManager
                .uploadFormAsync(fileRoutines, file)
                .await()
        }.onSuccess {
            view?.setLoading(false)
            view?.close()
        }.onFailure {
            view?.setLoading(false)
            view?.showError(localize(R.string.somethingWentWrongSavingProfilePhoto))
            recordEvent(ApiError(it))
        }
    }

    /** CUI Event Handling ------------------------------------------------------------------------*/

    override fun skipClicked() {
        view?.close()
    }

    override fun submitClicked() {
        // Example: with only the fetched photo shown, selectedPhoto is null, so submit just
        // closes; with a picked file it uploads and closes only on success.
        selectedPhoto?.let {
            launch { uploadPhoto(it) }
        } ?: {
            view?.close()
        }()
    }
}
