/*
 * Loads the signed-in individual's profile and gender choices, formats them and pushes the text
 * into an AboutMeView, and turns taps into analytics events plus view calls. attach starts the
 * load and shows or hides the share action by feature flag. Deletion is two steps: onDelete asks
 * for confirmation, then onDeleteAccountConfirmed posts an archive request whose returned
 * interview id is held until onInterviewIdChanged reports it.
 */
package aboutme

import app.common.data.SelectOption
import app.data.DataManager
import app.prefs.Feature
import app.prefs.FeatureChecker
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.Individual
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.OptionsAttrs
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.identity.ArchiveRequestPost
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatName
import com.melmenex.myhealth.util.parseServerDate
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class AboutMePresenter(
    private val features: FeatureChecker,
    private val localeInfo: LocaleInfo,
    tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<AboutMeView>(dataManager, i18n, dispatcher, Page.AboutMe), AboutMeActions {

    // MARK: - Private Properties

    private val individualRepository = dataManager.sessionStore.careDbApi
    private val identityApi = dataManager.sessionStore.identity
    private val lookupApi = dataManager.sessionStore.showboatApi
    /**
     * Gender code-to-label choices, empty until a load succeeds.
     */
    private var genderOptions = listOf<SelectOption<String>>()

    /**
     * Id from the last successful archive request; null before that and after onInterviewIdChanged
     * clears it.
     */
    private var interviewId: String? = null

    // MARK: - View Lifecycle

    override fun attach(view: AboutMeView) {
        super.attach(view)
        // The view passed in is used for the load's results, not the nullable view property.
        launch { fetchIndividual(view) }

        if (features.isEnabled(Feature.SHARING)) {
            view.showShareAction()
        } else {
            view.hideShareAction()
        }
    }

    // MARK: - Private Methods

    private suspend fun fetchIndividual(view: AboutMeView) {
        val individualId = prefs.individualId
        runCatching {
            // Both requests run together, and awaitAll fails if either fails, so one failure skips
            // every field update and goes to onFailure.
            awaitAll(
                lookupApi.getOptions("genders"),
                individualRepository.getIndividualAsync(id = individualId, includePhotoLink = true)
            )
        }.onSuccess { responses ->
            (responses[0] as? Response<*>)?.let { res ->
                val attrs = res.data.attributes as? OptionsAttrs
                // Results keep argument order: index 0 holds the gender options and index 1 the
                // individual; attributes of another type are ignored.
                attrs?.let {
                    genderOptions = it.options.map { SelectOption(it.name, value = it.value) }
                }
            }
            (responses[1] as? Response<*>)?.let { res ->
                val individual = res.data.attributes as? Individual
                // The options are stored above before this block runs, so the gender lookup below
                // sees them.
                individual?.let { ind ->
                    view.setPhotoUrl(ind.photoLink)
                    view.setName(formatName(ind))
                    // A birth date that is missing or that parseServerDate turns into null shows
                    // as an empty string.
                    view.setBirthDate(
                        ind.birthDate?.parseServerDate()?.let {
                            formatDate(it, DateFormat.DateMedium, localeInfo.instance)
                        } ?: ""
                    )
                    view.setEmail(ind.contactEmail ?: "")
                    // Shows the matching option's label, else the raw gender code, else an empty
                    // string.
                    view.setGender(
                        genderOptions.firstOrNull { it.value == ind.gender }?.label
                            ?: ind.gender ?: ""
                    )
                    view.setMobilePhone(ind.contactPhoneMobile ?: "")
                }
            }
        }.onFailure {
            view.showError(localize(R.string.somethingWentWrongLoadingAccountInfo))
            recordEvent(ApiError(it))
        }
    }

    private suspend fun requestDeleteAccount() {
        val individualId = prefs.individualId

        // The record is labeled "archive-requests" and carries only the individual id.
        val record = PostRecord(
            "archive-requests",
            ArchiveRequestPost(individualId)
        )

        val request = PostRequest(record)

        // Progress is hidden on both outcomes, closing the showDeleteProgress call made in
        // onDeleteAccountConfirmed.
        runCatching {
            identityApi.createArchiveRequest(request).await()
        }.onSuccess {
            // Kept so a later onInterviewIdChanged can recognize this id.
            interviewId = it.data.attributes.interviewId
            view?.hideDeleteProgress()
        }.onFailure {
            view?.hideDeleteProgress()
            view?.showDeleteAccountError()
            recordEvent(ApiError(it))
        }
    }

    // MARK: - AboutMeActions

    override fun onChangePassword() {
        // The tap is recorded even with no view attached; only the view call is skipped.
        recordEvent(ButtonTap(Button.ChangePassword))
        view?.navigateToChangePassword()
    }

    override fun onDeleteAccountConfirmed() {
        // Progress shows at once; requestDeleteAccount hides it when the request finishes either
        // way.
        view?.showDeleteProgress()
        launch { requestDeleteAccount() }
    }

    override fun onEdit() {
        recordEvent(ButtonTap(Button.Edit))
        view?.navigateToEdit()
    }

    override fun onContactSupport() {
        recordEvent(ButtonTap(Button.ContactSupport))
        view?.let {
            // The subject is the account deletion error message, and submitAlways is passed as
            // true.
            it.showFeedbackDialog(
                title = localize(R.string.supportRequestTitle),
                extra = localize(R.string.supportRequestAdditionalInformation),
                subject = localize(R.string.genericErrorAccountDeletionMessage),
                sentMessage = localize(R.string.supportRequestSubmitted),
                submitAlways = true
            )
        }
    }

    override fun onDelete() {
        recordEvent(ButtonTap(Button.Delete))
        view?.showDeleteConfirmation()
    }

    override fun onShare() {
        recordEvent(ButtonTap(Button.Share))
        view?.showShareSheet()
    }

    override fun onInterviewIdChanged(interviewId: String) {
        // Only an id equal to the stored one clears it; other ids, or any id while none is stored,
        // are ignored.
        if (interviewId == this.interviewId) {
            this.interviewId = null
            view?.showInterviewCleared()
        }
    }

}
