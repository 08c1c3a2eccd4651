/*
 * Presents a list of features the user can pin for quick access and keeps the list in step with
 * the server. attach runs two fetches in order inside one coroutine. The first builds one
 * unchecked item per pinnable feature, and the second checks the items whose feature is pinned for
 * the current individual. A tap flips the item's checked flag at once and then sends a pin or
 * unpin request, and the flag is flipped back if that request fails. count and renderItem serve
 * the list straight from featureItems, so every change to it needs a view refresh.
 */
package app.homefeed2

import app.api.ShowboatApi
import app.data.DataManager
import app.more.icon
import app.more.title
import app.more.tabColor
import app.prefs.PrefKey
import app.quickaccess.QuickAccessItem
import app.quickaccess.QuickAccessItemView
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.showboat.PinUnpinFeatureRequest
import com.melmenex.myhealth.models.showboat.PinnableFeatures
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class HomeFeedEditPresenterImpl(
    dataManager: DataManager,
    val i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<HomeFeedEditView>(dataManager, i18n, dispatcher), HomeFeedEditPresenter {

    private val api: ShowboatApi = dataManager.sessionStore.showboatApi
    /**
     * updateItems replaces this list as a whole. fetchPreferences and onItemClick change the
     * checked flags of its items in place.
     */
    private var featureItems: List<QuickAccessItem> = emptyList()

    override fun attach(view: HomeFeedEditView) {
        super.attach(view)
        showLoading(true)
        // The order matters because fetchPreferences only checks items that already exist in
        // featureItems. Failures are caught inside each fetch, so loading is still switched off
        // when one of them fails.
        launch {
            fetchPinnableFeatures()
            fetchPreferences()
            showLoading(false)
        }
    }

    override fun onItemClick(position: Int) {
        // getOrNull makes a tap on a position outside the list do nothing.
        this.featureItems.getOrNull(position)?.let { item ->
            // Reverts the toggle when the server request fails.
            val onResult: (Boolean) -> Unit = { success ->
                if (!success) {
                    item.checked = !item.checked
                    view?.updateItem(position)
                }
            }
            // The flag is flipped before the request so its new value decides the action. For
            // example, an unchecked item becomes checked and leads to pinFeature.
            item.checked = !item.checked
            if (item.checked) {
                launch {
                    pinFeature(item.feature, onResult)
                }
            } else {
                launch {
                    unpinFeature(item.feature, onResult)
                }
            }
            view?.updateItem(position)
        }
    }

    private suspend fun fetchPinnableFeatures() {
        val individualId = prefs.individualId
        // runCatching catches a failure from either the call or await. Exactly one of the success
        // branch or the error branch below runs. On failure, featureItems keeps its previous
        // contents.
        val result = runCatching { api.getPinnableFeatures(individualId).await() }
        if (result.isSuccess) {
            val data = result.getOrThrow().data
            updateItems(
                data.mapIndexed { index, feature ->
                    val page = PinnableFeatures.getPage(feature)
                    // Every item starts unchecked, and fetchPreferences sets the pinned ones
                    // afterwards. The color comes from the list position, so the first feature
                    // gets tabColor(0).
                    QuickAccessItem(
                        icon = icon(page),
                        iconBackgroundColor = tabColor(index),
                        checked = false,
                        feature = feature,
                        page = page,
                        title = title(page, i18n)
                    )
                }
            )
        }
        result.exceptionOrNull()?.let { error ->
            view?.run {
                showGenericError(localize(R.string.genericErrorContextFeatures))
            }
            recordEvent(ApiError(error))
        }
    }

    private suspend fun fetchPreferences() {
        val userId = prefs.getString(PrefKey.USER_ID, "")
        val individualId = prefs.individualId
        val result = runCatching { api.getPreferences(userId).await() }
        if (result.isSuccess) {
            // If no entry matches individualId, the flags are left as they are, but the list is
            // still refreshed.
            result.getOrThrow().data.attributes.individualPreferences
                .find { it.id == individualId }
                ?.let { preferences ->
                    featureItems.forEach { 
                        // Every item is overwritten here, so any item whose feature is not in
                        // pinnedFeatures becomes unchecked.
                        item -> item.checked = preferences.pinnedFeatures.contains(item.feature) 
                    }
                }
            view?.refreshList()
        }
        result.exceptionOrNull()?.let { error ->
            view?.run {
                showGenericError(localize(R.string.genericErrorContextFeatures))
            }
            recordEvent(ApiError(error))
        }
    }

    private suspend fun pinFeature(feature: String, onResult: (success: Boolean) -> Unit) {
        val request = PinUnpinFeatureRequest(feature)
        val result = runCatching { api.pinFeature(prefs.individualId, request).await() }
        // onItemClick's callback only acts on false, so onResult(true) leaves the already flipped
        // item unchanged.
        if (result.isSuccess) onResult(true)
        result.exceptionOrNull()?.let { error ->
            onResult(false)
            view?.run {
                showGenericError(localize(R.string.genericErrorContextFeatureQuickAccessUpdate))
            }
            recordEvent(ApiError(error))
        }
    }

    /**
     * This works the same way as pinFeature but calls the unpin endpoint.
     */
    private suspend fun unpinFeature(feature: String, onResult: (success: Boolean) -> Unit) {
        val request = PinUnpinFeatureRequest(feature)
        val result = runCatching { api.unpinFeature(prefs.individualId, request).await() }
        if (result.isSuccess) onResult(true)
        result.exceptionOrNull()?.let { error ->
            onResult(false)
            view?.run {
                showGenericError(localize(R.string.genericErrorContextFeatureQuickAccessUpdate))
            }
            recordEvent(ApiError(error))
        }
    }

    /**
     * When no view is attached, this returns null and does nothing.
     */
    private fun showLoading(show: Boolean) = view?.setLoading(show)

    private fun updateItems(items: List<QuickAccessItem>) {
        featureItems = items
        view?.refreshList()
    }

    override val count: Int get() = featureItems.size

    /**
     * Every row uses the same view type.
     */
    override fun getItemViewType(position: Int): Int = 0

    override fun renderItem(view: QuickAccessItemView, position: Int, getViewType: () -> Int) {
        // A position past the end of featureItems leaves the row view unset.
        featureItems.getOrNull(position)?.let(view::setItem)
    }
}
