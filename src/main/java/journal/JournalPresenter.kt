/*
 * Presenter contract for the journal screen. Besides the lifecycle, item clicks and span lookup
 * inherited from its parents, it receives user actions and paging requests forwarded by the
 * fragment.
 */
package journal

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import app.ui.list.SpanLookup
import com.melmenex.myhealth.ui.base.Presenter
import org.threeten.bp.LocalDate

interface JournalPresenter : Presenter<JournalView>,
        ItemClickPresenter<ItemBinder<JournalEntry2>>, SpanLookup {

    fun onThumbnailClicked(position: Int)

    fun onAddClicked()

    fun onMonthSelected(date: LocalDate)

    fun onEntryRemoved(position: Int)

    fun onLoadMore()
}
