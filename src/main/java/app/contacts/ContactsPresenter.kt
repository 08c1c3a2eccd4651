/*
 * Loads the individual's contacts for ContactsView and serves them to the list adapter by
 * position. It starts in a loading state with two placeholder entries, so the list first shows two
 * skeleton rows. attach starts the fetch; on success the real list replaces the placeholders,
 * loading is cleared and the view is told to refresh. On failure the skeletons stay, an error with
 * a retry that runs the fetch again is shown, and an ApiError is recorded.
 */
package app.contacts

import app.api.CareDbApi
import app.data.DataManager
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageUpdate
import com.melmenex.myhealth.models.user.UserRecord
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class ContactsPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ContactsView>(dataManager, i18n, dispatcher, Page.OrgContacts),
        ContactsPresenterContract
{
    private val contactRepository: CareDbApi =
        dataManager.sessionStore.careDbApi

    private val userRecord: UserRecord? =
        dataManager.nutritionService.getUserRecord()

    private var loading = true

    // Placeholder entries shown while the contacts are loading.
    private var contacts: List<ContactItem> = listOf(
        ContactItem("Skeleton contact 1", "(xxx) xxx-xxxx"),
        ContactItem("Skeleton contact 2", "(xxx) xxx-xxxx")
    )

    override val count: Int
        get() = contacts.size

    override fun onItemClick(position: Int) {
        // Taps on skeleton rows are ignored, and so are out-of-range positions, through getOrNull.
        if (loading) return
        contacts.getOrNull(position)?.let { contact ->
           view?.callNumber(contact.phoneNumber)
        }
    }

    // 0 selects the skeleton layout in the adapter and 1 the contact layout; every row switches
    // together when loading ends.
    override fun getItemViewType(position: Int) = if (loading) 0 else 1

    override fun attach(view: ContactsView) {
        super.attach(view)
        launch { fetchContacts() }
        // Only the first sharedWith entry of type organization is used, and its message is set
        // only when it is non-null; otherwise the subtitle is left untouched.
        val sharing = userRecord?.attributes?.sharedWith?.find { it.type == "organization" }
        sharing?.contactMessage?.let(view::setMessage)

        view.showLogo(userRecord?.attributes?.organizationLogoUrl ?: "")
    }

    override fun renderItem(view: ItemBinder<ContactItem>, position: Int, callback: () -> Int) {
        contacts.getOrNull(position)?.let(view::setItem)
    }

    private suspend fun fetchContacts() {
        val individualId = prefs.individualId
        runCatching {
            contactRepository.getIndividualContacts(individualId).await()
        }.onSuccess {
            loading = false
            // Each record becomes its name plus its work phone; an empty response yields an empty
            // list, so count drops to 0.
            contacts = it.data.map { contactRecord ->
                val attributes = contactRecord.attributes
                ContactItem(attributes.name, attributes.phoneWork)
            }
            view?.showContacts()
        }.onFailure { e ->
            view?.showErrorMessage(localize(R.string.contactsErrorLoading)) { retry() }
            recordEvent(ApiError(e))
        }
    }

    private fun retry() {
        launch { fetchContacts() }
    }

    override fun recordPageUpdate(code: String, data: String) {
        recordEvent(PageUpdate(errorCode = code, data = data))
    }
}
