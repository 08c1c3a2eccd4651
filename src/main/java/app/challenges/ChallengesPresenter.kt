/*
 * Loads the participant's challenges from the care API once a view attaches, sorts them by status
 * into active, complete and pending display rows, and asks the view to redraw each list. The list
 * UI then reads counts, binds rows and reports clicks by passing a status string, which
 * itemsForStatus maps to one of three cached lists. Until a fetch succeeds, loading stays true and
 * the active list holds three blank rows. A successful fetch clears the flag and replaces all
 * three lists together.
 */
package app.challenges

import app.api.CareDbApi
import app.challenge.ChallengeItem
import app.data.DataManager
import app.time.DateFormat
import app.time.Clock
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.Challenge
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.temporal.ChronoUnit

class ChallengesPresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : ChallengesPresenterContract, BasePresenter<ChallengesView>(dataManager, i18n, dispatcher) {

    /**
     * The API client is read from the session store once, when the presenter is built, and reused
     * for every fetch.
     */
    private val challengeService: CareDbApi = dataManager.sessionStore.careDbApi

    // Blank placeholder rows shown until the first load completes
    private var activeItems: List<ChallengeItem> = listOf(
        ChallengeItem(name = "      "),
        ChallengeItem(name = "      "),
        ChallengeItem(name = "      ")
    )

    private var completedItems: List<ChallengeItem> = listOf()
    private var pendingItems: List<ChallengeItem> = listOf()
    /**
     * Only a successful fetch clears this flag. A failed fetch leaves it true and leaves the lists
     * unchanged.
     */
    private var loading: Boolean = true

    /**
     * Keeps records whose status is exactly "active". Each row gets a days-left line from the end
     * time, or a started-on date when the end time is missing or unparseable. If both are missing
     * or unparseable, the row has no time line.
     */
    private fun buildActiveItems(challenges: List<Record<Challenge>>) {
        val locale = localeInfo.instance
        activeItems = challenges.filter { it.attributes.status == "active" }.map { challenge ->
            val timeStatement: String? = run {
                val endTime = challenge.attributes.endTime

                if (endTime != null) {
                    val endDate = endTime.parseDateTimeInZoneOrNull(tardis)
                    if (endDate != null) {
                        val now = tardis.now()
                        // DAYS.between truncates to whole days. An end 36 hours away gives 1 and
                        // picks the singular string, 2.9 days gives 2, and a past end gives a
                        // negative count shown with the plural string.
                        val daysLeft = ChronoUnit.DAYS.between(now, endDate)
                        if (daysLeft == 1L) localize(
                            R.string.dayLeftFormatted,
                            mapOf("day" to daysLeft.toString())
                        )
                        else localize(
                            R.string.daysLeftFormatted,
                            mapOf("days" to daysLeft.toString())
                        )
                    } else null
                } else null
            } ?: run {
                challenge.attributes.startTime?.parseDateTimeInZoneOrNull(tardis)?.let { startDate ->
                    localize(
                        R.string.challengeStartedOnDate,
                        mapOf(
                            "date" to startDate
                                .formatDateTime(DateFormat.DateMedium, locale)
                        )
                    )
                }
            }
            // A missing point total is shown as "0".
            val points = challenge.attributes.individualPoints
            ChallengeItem(
                timeStatement,
                challenge.id,
                challenge.attributes.name,
                localize(R.string.challengePointsUnit),
                (points ?: 0).toString()
            )
        }
    }

    private fun buildCompletedItems(challenges: List<Record<Challenge>>) {
        val locale = localeInfo.instance
        // Completed rows show only a finished-on date, taken from the end time, with no fallback.
        completedItems = challenges.filter { it.attributes.status == "complete" }.map { challenge ->
            val timeStatement: String? =
                challenge.attributes.endTime?.parseDateTimeInZoneOrNull(tardis)?.let { startDate ->
                    localize(
                        R.string.challengeFinishedOnDate,
                        mapOf(
                            "date" to startDate
                                .formatDateTime(DateFormat.DateMedium, locale)
                        )
                    )
                }

            val points = challenge.attributes.individualPoints
            ChallengeItem(
                timeStatement,
                challenge.id,
                challenge.attributes.name,
                localize(R.string.challengePointsUnit),
                (points ?: 0).toString()
            )
        }
    }

    private fun buildPendingItems(challenges: List<Record<Challenge>>) {
        // Pending rows count whole days from now to the start time, truncating the same way. A
        // start less than 24 hours away shows 0 with the plural string.
        pendingItems = challenges.filter { it.attributes.status == "pending" }.map { challenge ->
            val timeStatement: String? = run {
                val beginTime = challenge.attributes.startTime

                if (beginTime != null) {
                    val beginDate = beginTime.parseDateTimeInZoneOrNull(tardis)
                    if (beginDate != null) {
                        val now = tardis.now()
                        val daysLeft = ChronoUnit.DAYS.between(now, beginDate)
                        if (daysLeft == 1L) localize(
                            R.string.startsInDayFormatted,
                            mapOf("day" to daysLeft.toString())
                        )
                        else localize(
                            R.string.startsInDaysFormatted,
                            mapOf("days" to daysLeft.toString())
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            val points = challenge.attributes.individualPoints
            ChallengeItem(
                timeStatement,
                challenge.id,
                challenge.attributes.name,
                localize(R.string.challengePointsUnit),
                (points ?: 0).toString()
            )
        }
    }


    private suspend fun fetchChallenges() {
        // Only the request and its await run inside runCatching. An exception thrown while
        // building rows in onSuccess is not caught here.
        runCatching {
            challengeService.getChallenges(prefs.individualId).await()
        }.fold(
            onSuccess = { response ->
                loading = false
                buildActiveItems(response.data)
                buildCompletedItems(response.data)
                buildPendingItems(response.data)
                view?.refreshList("active")
                view?.refreshList("complete")
                view?.refreshList("pending")
            },
            onFailure = { error ->
                view?.showGenericError(localize(R.string.genericErrorContextGetChallenges))
                recordEvent(ApiError(error))
            }
        )
    }

    override fun attach(view: ChallengesView) {
        // The base attach runs before the fetch is launched. Each attach starts a new fetch.
        super.attach(view)
        launch {
            fetchChallenges()
        }
    }

    /**
     * An unknown status string yields an empty list, so its count is 0 and bind or click does
     * nothing.
     */
    private fun itemsForStatus(status: String): List<ChallengeItem> {
        return when (status) {
            "active" -> activeItems
            "complete" -> completedItems
            "pending" -> pendingItems
            else -> listOf()
        }
    }

    /**
     * Ignores index and status. It returns 0 for every list while loading and 1 once a fetch has
     * succeeded.
     */
    override fun getEmptyViewVisibility(index: Int, status: String): Int = when (loading) {
        true -> 0
        else -> 1
    }

    override fun getItemCount(status: String) = itemsForStatus(status).size

    override fun bindItem(view: ItemBinder<ChallengeItem>, position: Int, status: String) {
        // getOrNull skips any position outside the current list instead of throwing.
        itemsForStatus(status).getOrNull(position)?.let(view::setItem)
    }

    override fun onItemClicked(position: Int, status: String) {
        itemsForStatus(status).getOrNull(position)?.let { item ->
            view?.openChallenge(item.id)
        }
    }
}
