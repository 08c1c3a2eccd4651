/*
 * Collects badge counts for one individual by requesting communication summaries and badge counts,
 * then storing them under page names. getBadgesAsync hands every caller for the same individual
 * one shared pending result. Asking for another individual cancels that result and launches a new
 * fetch, and a superseded fetch drops its results.
 */
package app.badges

import app.api.CourierApi
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.ListResponse
import com.melmenex.myhealth.models.communications.CommunicationSummaryResponse
import com.melmenex.myhealth.models.courier.BadgeCount
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

class BadgeManager(dataManager: DataManager,
                   override val coroutineContext: CoroutineDispatcher) : CoroutineScope {

    private val summaryRepository: CourierApi = dataManager.sessionStore.courierApi
    private var individualId = ""
    private var badgeCounts = hashMapOf<String, Int>()
    /**
     * Non-null while a fetch is current; cleared when it completes, or when it fails while still
     * current.
     */
    private var pendingBadges: CompletableDeferred<Map<String, Int>>? = null

    fun getBadgesAsync(individualId: String): Deferred<Map<String, Int>> {
        // Reuse the pending request for the same individual
        pendingBadges?.let {
            if (this.individualId == individualId) {
                return it
            }
        }
        this.individualId = individualId
        // Cancelling fails the old result's awaiters; its fetch keeps running but discards its
        // results at the identity check.
        pendingBadges?.cancel()
        val deferred = CompletableDeferred<Map<String, Int>>()
        pendingBadges = deferred
        // A fresh map, so a map already handed to an earlier caller is never refilled.
        badgeCounts = hashMapOf()
        launch { fetchAllBadges() }
        return deferred
    }

    private suspend fun fetchAllBadges() {
        // The local capture lets the identity checks below tell whether this fetch is still the
        // current one.
        val pendingBadges = pendingBadges ?: return

        val summary: CommunicationSummaryResponse
        val badges: ListResponse<BadgeCount>
        try {
            // Both calls are made before either result is awaited.
            val summaryResponse = summaryRepository.getCommunicationSummaries(individualId)
            val badgesResponse = summaryRepository.getBadgeCounts(individualId)
            summary = summaryResponse.await()
            badges = badgesResponse.await()
        } catch (t: Throwable) {
            pendingBadges.completeExceptionally(t)
            if (this.pendingBadges === pendingBadges) this.pendingBadges = null
            return
        }
        // A newer request has replaced this one, so its results are dropped.
        if (this.pendingBadges !== pendingBadges) return

        badgeCounts[Page.MessageChannels.name] = summary.summary.messages
        badgeCounts[Page.Notifications.name] = summary.summary.notifications

        // Unknown types are ignored; a repeated type keeps the last count.
        for (badge in badges.data) {
            val count = badge.attributes as BadgeCount
            when (count.type) {
                "appointment" -> this.badgeCounts[Page.Appointments.name] = count.count
                "survey" -> this.badgeCounts[Page.Surveys.name] = count.count
                "todo" -> this.badgeCounts[Page.Todos.name] = count.count
            }
        }

        this.pendingBadges?.complete(badgeCounts)
        this.pendingBadges = null
    }
}
