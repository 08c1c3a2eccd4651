/*
 * Closed set of journal list rows: entries with optional thumbnails, headers carrying text and a
 * date, and an empty row holding only text. A when over JournalEntry2 can therefore be exhaustive.
 */
package journal

import org.threeten.bp.LocalDate

sealed class JournalEntry2 {

    data class Entry(
        val dateOfMonth: String = "",
        val icon: Int,
        val id: String,
        val text: String,
        val time: String,
        val type: String,
        val thumbnails: List<Thumbnail> = listOf()
    ) : JournalEntry2()

    data class Header(
        val text: String,
        val date: LocalDate
    ) : JournalEntry2()

    data class EmptyEntry(val text: String) : JournalEntry2()

    companion object {
        /**
         * Contents are nullable, so an entry can list an image that has no inline preview data.
         */
        data class Thumbnail(val contents: String?, val id: String)
    }
}
