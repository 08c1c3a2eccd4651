/*
 * Presenter for a journal list. On attach it either loads entries, if the JOURNAL feature is on,
 * or shows an empty state explaining why the feature is off. A load swaps in placeholders, then
 * fetches pages of 10 entries starting at currentDate. updateItems turns each page into one flat
 * list of month headers, empty-month markers and entries, which the adapter methods read by
 * position. The fields isResetting, hasMorePages and currentDate link fetching to paging, and
 * onLoadMore does nothing until a fetch has set hasMorePages.
 */
package journal

import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.JournalEntry
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.launchWithSelf
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import journal.JournalEntry2.EmptyEntry
import journal.JournalEntry2.Entry
import journal.JournalEntry2.Header
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import app.prefs.Feature
import app.prefs.FeatureChecker
import app.prefs.PrefKey

class JournalPresenterImpl(private val features: FeatureChecker, private val localeInfo: LocaleInfo, private val tardis: Clock,
                        dataManager: DataManager, i18n: Localizer, dispatcher: CoroutineDispatcher):
        BasePresenter<JournalView>(dataManager, i18n, dispatcher), JournalPresenter {

    private val apiService = dataManager.sessionStore.careDbApi
    /**
     * Three placeholder rows shown while the first page loads; getItemViewType reports them as
     * type 0 while isResetting is true.
     */
    private val defaultItems: List<JournalEntry2> = listOf(
            Entry("  ", R.drawable.bone_square, "", "                              ", "      ", "   "),
            Entry("  ", R.drawable.bone_square, "", "                              ", "      ", "   "),
            Entry("  ", R.drawable.bone_square, "", "                              ", "      ", "   ")
    )

    /**
     * True from resetData until a fetched page is applied; it makes updateItems rebuild the list
     * instead of appending to it.
     */
    private var isResetting = false
    private var hasMorePages = false   // set after fetchJournalEntries API call

    private var items: List<JournalEntry2> = defaultItems
    /**
     * resetDate is the last second of the chosen day; currentDate is the cursor sent as the start
     * of each fetch, moved by updateItems to the last entry's time.
     */
    private var resetDate: LocalDateTime = tardis.now()
    private var currentDate: LocalDateTime = resetDate

 //
 // JournalPresenter overrides
 //
    override fun attach(view: JournalView) {
        super.attach(view)
        if (features.isEnabled(Feature.JOURNAL)) {
            view.showContent()
            resetData(tardis.now().toLocalDate())
        } else {
            val individual = prefs.getUserRecord()
            // Only a share whose type is "organization" counts; its displayName fills orgName, or
            // an empty string when that name is null.
            val sharedOrg =
                    individual?.attributes?.sharedWith?.find { it.type == "organization" }

            if (sharedOrg != null) {
                view.showEmptyState(
                        title = localize(R.string.journalFeatureNotAvailableOrganization, mapOf("orgName" to (sharedOrg.displayName ?: ""))),
                        message = localize(R.string.featureNotAvailableAskCareTeam)
                )
            } else {
                view.showEmptyState(
                        title = localize(R.string.journalFeatureNotAvailableAccount),
                        message = ""
                )
            }
        }
    }

    override fun onLoadMore() {
        if (hasMorePages)
            launchWithSelf {
                fetchJournalEntries()
            }
    }

    override fun onEntryRemoved(position: Int) {
        // A Header row yields its own month date, any other row falls back to resetDate's day, and
        // an out-of-range position yields null, so no picker is shown.
        val date = items.getOrNull(position)?.run {
            when (this) {
                is Header -> date
                else -> resetDate.toLocalDate()
            }
        }
        date?.run {
            view?.showDatePicker(year, monthValue)
        }
    }

    override fun onMonthSelected(date: LocalDate) {
        resetData(date)
    }

    //
    // JournalAdapter overrides
    //
    override val count: Int get() {
        return items.size
    }

    // 0: placeholder, 1: empty month, 2: entry, 3: month header
    override fun getItemViewType(position: Int): Int {
        // While resetting, every row renders as a placeholder whatever it holds.
        if (isResetting) {
            return 0
        }
        return items.getOrNull(position)?.run {
            when (this) {
                is Header -> 3
                is EmptyEntry -> 1
                is Entry -> 2
                else -> 0
            }
        } ?: 0
    }

    override fun getSpanSize(position: Int): Int {
        return ((position downTo 0).find { isFullSpan(it) } ?: 0)
    }

    override fun isFullSpan(position: Int): Boolean {
        return (items.getOrNull(position) is Header)
    }

    override fun renderItem(view: ItemBinder<JournalEntry2>, position: Int, count: () -> Int) {
        items.getOrNull(position)?.run {
            view.setItem(this)
        }
    }

    // ThumbnailsBinder methods

    override fun onThumbnailClicked(position: Int) {
        val baseUrl = prefs.getStringOrNull(PrefKey.BASE_URL) ?: "https://api.journal.example"
        (items.getOrNull(position) as? Entry)?.run {
            // An empty token is passed when none is stored; each thumbnail's attachment id becomes
            // its own image URL under the base URL.
            val token = prefs.getString(PrefKey.ACCESS_TOKEN, "")
            val images = thumbnails.map { "$baseUrl/caredb/v1/journal-attachments/${it.id}/?direct=false" }
            view?.showThumbnails(position, token, thumbnails, images)
        }
    }

    //
    // Misc methods
    //
    override fun onAddClicked() {
        view?.openNewEntry()
    }

    override fun onItemClick(position: Int) {
        (items.getOrNull(position) as? Entry)?.run {
            view?.openEditor(id)
        }
    }

    //
    // JournalPresenterImpl internals
    //
    private fun resetData(date: LocalDate) {
        items = defaultItems
        isResetting = true
        hasMorePages = false
        // For a day D this gives D at 23:59:59, so the first fetch includes the whole chosen day.
        resetDate = date.atStartOfDay().plusDays(1).minusSeconds(1)
        currentDate = resetDate

        // Shows the placeholders at once, before the network call returns.
        view?.refreshItems()

        launch {
            fetchJournalEntries()
        }
    }

    private fun updateItems(data: List<Record<JournalEntry>>) {
        val locale = localeInfo.instance

        // This local list shadows the field: it starts empty on reset and otherwise copies the
        // current rows so the page is appended.
        val items = if (isResetting) mutableListOf() else items.toMutableList()
        // When appending, the seed is the day of the last shown entry, so a new page continuing
        // that day omits the day number on its first row.
        var lastDay = if (isResetting) "" else currentDate.toLocalDate().dayOfMonth.toString()
        val currentMonth = currentDate.toLocalDate().withDayOfMonth(1)
        var lastHeader = formatDate(currentMonth, DateFormat.MonthYear, locale)
        // Starts at 1 when appending because the current month already shows at least one entry,
        // so no empty marker is added before the next header.
        var itemsInMonth = if (isResetting) 0 else 1

        // The list is empty only on reset, so the starting month gets a header only then.
        if (items.size == 0) {
            items.add(Header(lastHeader, currentMonth))
        }
        // A reset with no data yields just the header and one empty-month message.
        if (isResetting && data.isEmpty()) {
            items.add(EmptyEntry(localize(R.string.noJournalEntries)))
        }
        for (entry in data) {
            val attrs = entry.attributes

            currentDate = parseServerDateTimeToLocal(attrs.time, tardis)
            // append header if this entry is not from the same month as last one
            if (!isSameMonth(attrs, lastHeader)) {
                // add no entries message before header if last month had no entries fetched
                if (itemsInMonth == 0) {
                    items.add(EmptyEntry(localize(R.string.noJournalEntries)))
                }
                val newMonth = currentDate.toLocalDate().withDayOfMonth(1)
                lastHeader = formatDate(newMonth, DateFormat.MonthYear, locale)
                items.add(Header(lastHeader, newMonth))
                lastDay = ""
                itemsInMonth = 0
            }

            val day = currentDate.dayOfMonth.toString()
            itemsInMonth++
            val dayNum = if (lastDay != day) day else ""
            val icon = getItemIcon(attrs.groupId)
            val entryGroup = getGroupLabel(attrs.groupId, attrs.groupName)
            val thumbnails = attrs.attachments.map { JournalEntry2.Companion.Thumbnail(it.thumbnail, it.id) }

            items.add(Entry(dayNum, icon, entry.id, attrs.text, formatDateTime(currentDate, DateFormat.Time, locale), entryGroup, thumbnails))
            lastDay = day
        }

        // The old size is read before the swap and used as the start of the inserted range.
        val lastSize = this.items.size
        this.items = items
        if (isResetting) {
            isResetting = false
            view?.refreshItems()
        } else
            if (lastSize != items.size) {
                view?.insertItems(lastSize, this.items.size)
            }
    }

    private suspend fun fetchJournalEntries() {
        val individualId = prefs.individualId

        val result = try {
            val start = formatDateTime(currentDate, DateFormat.ServerDatetime)
            val call = apiService.getJournalEntriesAsync(individualId, start, limit = 10)
            call.await()
        } catch (e: Throwable) {
            // On any failure, items and hasMorePages stay unchanged; during a reset isResetting
            // also stays true, so the placeholders remain.
            recordEvent(ApiError(e))
            view?.showGenericError(localize(R.string.genericErrorContextJournalEntries))
            return
        }

        // Example: pageTotal 25 and pageLimit 10 sets hasMorePages to true; equal values set it to
        // false.
        hasMorePages = result.meta.pageTotal > result.meta.pageLimit
        updateItems(result.data)
    }


    /**
     * Group IDs not listed here get the default journal icon.
     */
    private fun getItemIcon(entryGroup: String): Int = when (entryGroup) {
        "1" -> R.drawable.ic_ico_meal
        "2" -> R.drawable.ic_ico_exercise
        "3" -> R.drawable.ic_ico_note
        "5" -> R.drawable.ic_ico_gratitude
        else -> R.drawable.ic_ico_journal_default
    }

    /**
     * Unlisted group IDs fall back to the group name sent by the server.
     */
    private fun getGroupLabel(entryGroup: String, defaultLabel: String): String = when (entryGroup) {
        "1" -> localize(R.string.meal)
        "2" -> localize(R.string.exercise)
        "3" -> localize(R.string.note)
        "5" -> localize(R.string.gratitude)
        else -> defaultLabel
    }

    private fun isSameMonth(attrs: JournalEntry, currentMonth: String): Boolean {
        // The entry time is parsed again here, the same way as in the loop, so both checks see the
        // same local date.
        val date = parseServerDateTimeToLocal(attrs.time,tardis)

        val entryMonth = formatDateTime(date, DateFormat.MonthYear, localeInfo.instance)
        return entryMonth == currentMonth
    }
}
