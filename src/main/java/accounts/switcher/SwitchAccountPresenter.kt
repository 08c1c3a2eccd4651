/*
 * Shows the account-switch screen. attach displays the signed-in person's name and avatar, then
 * builds a name-sorted list of the other individuals on the stored user record. The list view
 * reads that list through count and renderItem. A coroutine then fetches profile photos for the
 * gathered ids and patches the matching items in place. Picking a row writes that individual's id,
 * names and photo into prefs and tells the view an account was chosen.
 */
package accounts.switcher

import app.data.DataManager
import app.prefs.PrefKey
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class SwitchAccountPresenter(
    dataManager: DataManager, i18n: Localizer, dispatcher: CoroutineDispatcher
) : BasePresenter<SwitchAccountView>(dataManager, i18n, dispatcher, Page.SwitchAccount),
    SwitchAccountContract {

    private val repository = dataManager.sessionStore.careDbApi
    /**
     * Three blank items so the list shows placeholder rows until attach builds the real
     * entries.
     */
    private var items: List<SharedAccountItem> = listOf(
        SharedAccountItem(), SharedAccountItem(), SharedAccountItem()
    ) // placeholder at first
    /**
     * Ids sent to the photo request, refilled by buildItems. It also holds the current
     * individual's id, even though that individual has no row.
     */
    private val individualIds = mutableListOf<String>()

    /**
     * photo is the primary user's photo, or empty when it shouldn't be shown; an empty photo makes
     * that row use the avatar_primary drawable. With no user record, items and individualIds both
     * end up empty, so the empty state shows and no fetch starts.
     */
    private fun buildItems(photo: String) {
        individualIds.clear()
        val updated = mutableListOf<SharedAccountItem>()
        val currentId = prefs.individualId
        val primaryId = prefs.getString(PrefKey.PRIMARY_INDIVIDUAL_ID, "")
        prefs.getUserRecord()?.attributes?.let { user ->
            user.additionalIndividuals?.forEach { individual ->
                individualIds.add(individual.id)
                if (individual.id != currentId) {
                    updated.add(
                        SharedAccountItem(
                            avatarRes = R.drawable.avatar_secondary,
                            firstName = individual.firstName,
                            id = individual.id,
                            lastName = individual.lastName,
                            name = "${individual.firstName} ${individual.lastName}"
                        )
                    )
                }
            }
            // The primary user gets a row, with the localized "you" suffix, only while someone
            // else is selected.
            if (currentId != primaryId) {
                individualIds.add(primaryId)
                updated.add(
                    SharedAccountItem(
                        avatar = photo,
                        avatarRes = if (photo.isEmpty()) R.drawable.avatar_primary else null,
                        firstName = user.firstName,
                        id = primaryId,
                        lastName = user.lastName,
                        name = "${user.firstName} ${user.lastName} (${localize(R.string.you)})"
                    )
                )
            }
        }

        // Sorting is by the full name string, so "Ann Lee" comes before "Bob Ray". Assigning items
        // here also drops the three placeholders.
        items = updated.sortedWith(NameComparator())
        if (items.isNotEmpty()) {
            view?.showList()
            view?.hideEmptyState()
            view?.refreshList()
        } else {
            view?.showEmptyState()
            view?.hideList()
        }
        if (individualIds.count() > 0) {
            launch {
                fetchProfilePhotos()
            }
        }
    }

    // Loads the profile photos of all listed individuals and puts them on the matching items.
    private suspend fun fetchProfilePhotos() {
        // A copy of the ids is sent. Any exception from the request or from await ends up in
        // onFailure.
        runCatching { repository.getProfiles(ArrayList(individualIds)).await() }
            .onSuccess { array ->
                val map = HashMap<String?, SharedAccountItem>().apply {
                    // Items are indexed by id so each returned record finds its row; the current
                    // individual's record finds none and is skipped.
                    items.forEach {
                        put(it.id, it)
                    }
                }
                array.data.forEach { record ->
                    if (record.attributes.photo.isNotEmpty()) {
                        /**
                         * These are the same objects renderItem hands to the rows, so refreshList
                         * redraws them with the photo. avatarRes is cleared so the binder doesn't
                         * set a drawable as well.
                         */
                        map[record.id]?.apply {
                            avatar = record.attributes.photo
                            avatarRes = null
                        }
                    }
                }
                view?.refreshList()
            }
            .onFailure { throwable ->
                recordEvent(ApiError(throwable))
                view?.showGenericError(localize(R.string.genericErrorContextGetProfilePhoto))
            }
    }

    private class NameComparator : Comparator<SharedAccountItem> {
        override fun compare(left: SharedAccountItem, right: SharedAccountItem): Int =
            compareValues(left.name, right.name)
    }

    /**
     * super.attach runs first so the view?. calls in buildItems reach this view. The own photo
     * goes to buildItems only for the main account, because otherwise the primary row belongs to
     * someone else.
     */
    override fun attach(view: SwitchAccountView) {
        super.attach(view)
        val firstName = prefs.getString(PrefKey.FIRST_NAME, "")
        val lastName = prefs.getString(PrefKey.LAST_NAME, "")
        val profilePhoto = prefs.getString(PrefKey.PROFILE_PHOTO, "")
            .ifEmpty { null }
        val isMainAccount = prefs.isSameIndividual()
        val profilePhotoRes = if (profilePhoto == null) {
            if (isMainAccount) R.drawable.avatar_primary else R.drawable.avatar_secondary
        } else null
        val photoBackground = if (isMainAccount) R.drawable.avatar_bg_primary
        else R.drawable.avatar_bg_secondary
        val chevronColor = if (isMainAccount) R.drawable.circle_primary
        else R.drawable.circle_secondary
        view.showAccount(
            "$firstName $lastName", profilePhoto, profilePhotoRes,
            photoBackground, chevronColor
        )
        buildItems(if (isMainAccount) profilePhoto.orEmpty() else "")
    }

    override val count: Int get() = items.count()

    override fun getItemViewType(position: Int): Int = 1

    /**
     * Out-of-range positions are ignored. An empty avatar clears the stored photo, so the previous
     * individual's image isn't kept.
     */
    override fun onItemClick(position: Int) {
        items.getOrNull(position)?.also { item ->
            debug("itemClicked($position) entered [${item.name}]")
            prefs.setString(PrefKey.CURRENT_INDIVIDUAL_ID, item.id)
            prefs.setString(PrefKey.FIRST_NAME, item.firstName)
            prefs.setString(PrefKey.LAST_NAME, item.lastName)
            val photo = item.avatar.orEmpty()
            if (photo.isEmpty()) {
                prefs.clearKey(PrefKey.PROFILE_PHOTO)
            } else {
                prefs.setString(PrefKey.PROFILE_PHOTO, photo)
            }
            debug("itemClicked($position): closing")
            view?.onAccountSelected(true)
        }
    }

    override fun renderItem(
        view: ItemBinder<SharedAccountItem>, position: Int,
        getViewType: () -> Int
    ) {
        items.getOrNull(position)?.let { view.setItem(it) }
    }
}
