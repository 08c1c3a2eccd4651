/*
 * Operations a journal screen exposes to its presenter: switching between the list and the empty
 * state, notifying full or ranged list changes, opening the editor or month picker, and showing
 * entry images full screen.
 */
package journal

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface JournalView : InternalNameProvider, ErrorHandler {

    fun showContent()

    fun showEmptyState(title: String, message: String)

    fun showDatePicker(year: Int, month: Int)

    fun openNewEntry()

    fun refreshItems()

    fun insertItems(start: Int, len: Int)

    fun showThumbnails(position: Int, authToken: String, thumbnails: List<JournalEntry2.Companion.Thumbnail>, fullUrls: List<String>)

    fun openEditor(id: String)
}
