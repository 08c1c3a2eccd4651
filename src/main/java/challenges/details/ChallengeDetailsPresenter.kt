/*
 * Drives the challenge details screen. attach resets paging state and fetches the challenge, and
 * the loaded challenge's name, dates, points and rank are then pushed to the view. Unless the
 * status is "pending", loading the challenge also starts the first participants request. Later
 * pages come from loadMore, which advances offset by the server's page limit. Each page is
 * appended to items as leaderboard rows whose ranks continue from the rows already held, and
 * bindItem and getItemCount serve those rows to the list.
 */
package challenges.details

import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.Challenge
import com.melmenex.myhealth.models.caredb.ChallengeParticipant
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.PagingMeta
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatInt
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import leaderboard.LeaderboardItem

class ChallengeDetailsPresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ChallengeDetailsView>(dataManager, i18n, dispatcher), ChallengeDetailsPresenterContract {
    /**
     * pageLimit and pageTotal come from the last participants page's PagingMeta. offset is the
     * start of the page most recently requested, stepped back when that request fails.
     */
    private var pageLimit: Int = 0
    private var offset = 0
    private var pageTotal: Int = 0
    private val repository = dataManager.sessionStore.careDbApi
    private var challengeId: String = ""

    private val items: MutableList<LeaderboardItem> = mutableListOf()

    private fun addParticipants(participants: List<ChallengeParticipant>) {
        // Ranks continue across pages: with 20 rows already held, the next page's first
        // participant gets rank 21 (startIndex 20 + index 0 + 1).
        val startIndex = items.size
        val newItems = participants.mapIndexed { index, participant ->
            LeaderboardItem(
                participant.fullName(),
                participant.displayNameFor(),
                participant.points.toString(),
                (startIndex + index + 1).toString()
            )
        }
        items.addAll(newItems)
    }

    private suspend fun fetchChallengeDetails() {
        // Any exception from the request or await is caught by runCatching, so a failure is shown
        // to the user and recorded instead of being thrown out of the coroutine.
        runCatching { repository.getChallenge(challengeId, prefs.individualId).await() }
            .onSuccess { showDetails(it.data.attributes) }
            .onFailure {
                view?.showGenericError(
                    localize(R.string.genericErrorContextGetChallengeDetails)
                )

                recordEvent(ApiError(it))
            }
    }

    private suspend fun fetchChallengeParticipants() {
        runCatching {
            repository.getChallengeParticipantsAsync(
                challengeId,
                prefs.individualId,
                offset
            ).await()
        }
            .onSuccess {
                view?.showLoading2()
                // The response meta must be PagingMeta; the pageTotal and pageLimit read from it
                // decide whether loadMore asks for another page.
                val pagingMeta = it.meta as PagingMeta
                pageTotal = pagingMeta.pageTotal
                pageLimit = pagingMeta.pageLimit

                // The size before appending; for example, after a second page of 20,
                // showItemsInserted receives 20 and 40.
                val size = items.size
                addParticipants(it.data)
                if (size == 0) view?.showEmptyState() else view?.showItemsInserted(size, items.size)
            }
            .onFailure {
                view?.showGenericError(
                    localize(
                        R.string.genericErrorContextGetChallengeParticipants
                    )
                )
                // Undoes the step loadMore made, so the next loadMore asks for the same page
                // again: offset 40 with limit 20 goes back to 20, and the floor keeps a failed
                // first request at 0.
                offset = (offset - pageLimit).coerceAtLeast(0)

                recordEvent(ApiError(it))
            }
    }

    private fun showDetails(challenge: Challenge) {
        val locale = localeInfo.instance
        // A pending challenge gets no participants request, so its list stays empty and its paging
        // values stay at zero.
        if (challenge.status != "pending") {
            launch { fetchChallengeParticipants() }
            view?.showLoading2()
        } else {
            view?.showPendingState()
        }
        view?.setName(challenge.name)
        view?.setDescription(challenge.description)

        val startTime = challenge.startTime?.parseDateTimeInZoneOrNull(
            tardis
        )
        val endTime = challenge.endTime?.parseDateTimeInZoneOrNull(tardis)
        // If either bound is missing or fails to parse, the view gets an empty string instead of
        // half a range.
        val dateText = if (startTime == null || endTime == null) {
            ""
        } else {
            startTime.formatDateTime(
                DateFormat.DateMedium,
                locale
            ) + " - " + endTime.formatDateTime(
                DateFormat.DateMedium,
                locale
            )
        }

        view?.showDates(dateText)
        val myPoints = challenge.individualPoints ?: 0
        view?.showPoints(formatInt(myPoints, locale))
        // A missing or negative rank is shown as 0.
        val rank = (challenge.rank ?: 0).coerceAtLeast(0).toString()
        val participants = challenge.participantsCount.toString()
        val rankText =
            localize(
                R.string.rankOutOfParticipantsFormatted,
                mapOf("rank" to rank, "participants" to participants)
            )
        view?.showRankText(rankText)
    }

    override fun attach(view: ChallengeDetailsView, challengeId: String) {
        super.attach(view)
        this.challengeId = challengeId
        // Resetting here lets a reused presenter start a new challenge from the first page, with
        // no rows left over from the previous one.
        pageTotal = 0
        pageLimit = 0
        offset = 0
        items.clear()
        launch { fetchChallengeDetails() }
    }

    override fun bindItem(view: ItemBinder<LeaderboardItem>, position: Int) {
        // A position past the end of the list binds nothing.
        items.getOrNull(position)?.let { view.setItem(it) }
    }

    override fun loadMore() {
        // Asks for the next page only while the server total exceeds the rows covered so far. With
        // total 45, offset 20 and limit 20, 45 > 40, so offset moves to 40. Before any page has
        // loaded, pageTotal is 0 and nothing is requested.
        if (pageTotal > offset + pageLimit) {
            offset += pageLimit
            launch { fetchChallengeParticipants() }
        }
    }

    override fun getItemCount() = items.size

    private fun ChallengeParticipant.displayNameFor(): String {
        val fullName = fullName()
        // A participant with no name keeps an empty label instead of the localized "you" form.
        if (fullName.isEmpty()) return fullName
        return if (individualId == prefs.individualId)
            localize(
                R.string.nameYou,
                mapOf("name" to fullName)
            )
        else fullName
    }

    private fun ChallengeParticipant.fullName() =
        when {
            // Names are shown last name first; if only a last name is present, the label ends with
            // a trailing comma and space.
            individualFirstName.isEmpty() && individualLastName.isEmpty() -> ""
            else -> "$individualLastName, $individualFirstName"
        }


}
