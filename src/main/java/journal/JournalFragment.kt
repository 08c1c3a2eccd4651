/*
 * Shows the journal as a paged list with sticky headers and acts as the passive view for an
 * injected presenter. The presenter is injected in onCreate. The list, adapter, decoration and
 * scroll listener are wired in onViewCreated, and the presenter is attached in onResume and
 * detached in onPause. The adapter asks the presenter for the count, view types, row rendering and
 * header positions, and passes row, thumbnail and scroll events back to it. The JournalView
 * methods let the presenter refresh or extend the list, swap in the empty state, open the editor
 * or month picker, or show entry images full screen.
 */
package journal

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.tour.MonthYearPickerDialog
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.journal.edit.JournalEditFragment
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.EndlessScrollListener
import com.melmenex.myhealth.ui.widgets.recyclerview.StickyHeaderDecoration
import com.melmenex.myhealth.util.showFragment
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.stfalcon.imageviewer.StfalconImageViewer
import javax.inject.Inject
import navigation.Navigator
import org.threeten.bp.LocalDate

class JournalFragment : ImagePickerFragment(), JournalView {

    /**
     * This is filled during onCreate. Reading it before injection would throw, so the code reads
     * it through presenter below.
     */
    @Inject
    lateinit var injectedPresenter: JournalPresenterImpl

    // Null until the presenter has been injected
    private val presenter: JournalPresenter?
        get() = if (this::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Each view lookup here runs findViewById on every access. It yields null before the
     * fragment's view exists or when the id resolves to another type.
     */
    private val journalRecyclerView: RecyclerView?
        get() = try {
            view?.findViewById<View>(R.id.journalFragmentJournals) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }

    private val emptyStateView: EmptyStateView?
        get() = try {
            view?.findViewById<View>(R.id.journalFragmentEmpty) as? EmptyStateView
        } catch (e: ClassCastException) {
            null
        }

    override val headerView: HeaderView?
        get() = try {
            view?.findViewById<View>(R.id.journalFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Image most recently tapped in an entry's thumbnail strip. It serves as the start of the
     * full-screen viewer's transition.
     */
    private var entryThumbnailView: ImageView? = null

    /**
     * Injection here runs before onViewCreated, so the presenter is already available when the
     * list is wired. Without a host activity nothing is injected, and every presenter call below
     * is skipped.
     */
    override fun onCreate(onSavedInstanceState: Bundle?) {
        super.onCreate(onSavedInstanceState)

        (hostActivity?.di)?.injectJournalFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header's action button forwards to the presenter's add handler.
        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.journal), localize(R.string.add)) {
                presenter?.onAddClicked()
            }
        }

        // Wiring needs both the list and an injected presenter. The adapter captures this
        // presenter instance and serves both as the data source and as the sticky header callback.
        journalRecyclerView?.let { recyclerView ->
            presenter?.let { presenter ->
                val adapter = JournalAdapter(presenter)
                recyclerView.adapter = adapter
                recyclerView.addItemDecoration(StickyHeaderDecoration(recyclerView, adapter))

                val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

                recyclerView.layoutManager = layoutManager
                // The presenter's onLoadMore takes no arguments, so the page and item count
                // reported here are dropped. The fragment property is read at scroll time rather
                // than the captured local.
                recyclerView.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        this@JournalFragment.presenter?.onLoadMore()
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Attaching here and detaching in onPause keeps the presenter bound to this view only
        // while the fragment is in the foreground.
        presenter?.attach(this)
    }

    override fun onPause() {
        super.onPause()

        presenter?.detach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.journal_fragment, container, false)
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)

        // Only a request targeting the journal is consumed, by clearing it on the host. Other
        // targets are ignored here after the base class has seen them.
        when (request.target) {
            Navigator.NavigationTarget.Journal ->
                hostActivity?.clearActiveNavigatorRequest()
            else -> {
            }
        }
    }

    override fun refreshItems() {
        // Rebinds every row. By contrast, insertItems notifies only the new range: start 20 with
        // len 10 marks rows 20 to 29 as new.
        journalRecyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun insertItems(start: Int, len: Int) {
        journalRecyclerView?.adapter?.notifyItemRangeInserted(start, len)
    }

    /**
     * Content and empty state exclude each other: each method shows one view and hides the other.
     */
    override fun showContent() {
        journalRecyclerView?.showView()
        emptyStateView?.hideView()
    }

    override fun openEditor(id: String) {
        hostActivity?.apply {
            showFragment(JournalEditFragment.newInstance(id))
        }
    }

    override fun showEmptyState(title: String, message: String) {
        journalRecyclerView?.hideView()
        emptyStateView?.apply {
            this.title = title
            this.message = message

            showView()
        }
    }

    override fun openNewEntry() {
        hostActivity?.apply {
            showFragment(JournalEditFragment())
        }
    }

    override fun showDatePicker(year: Int, month: Int) {
        // The dialog works with a month one lower than this method's argument, and the listener
        // adds the 1 back. So month 2 reaches the dialog as 1.
        val dialogInstance = MonthYearPickerDialog.newInstance(year, month - 1)
        dialogInstance.setOnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val lastDay = LocalDate.of(year, monthOfYear + 1, 1).plusMonths(1).minusDays(1)
            presenter?.onMonthSelected(lastDay)
        }

        // The dialog is shown only when no fragment with this tag is attached, so repeated calls
        // do not stack dialogs.
        if (childFragmentManager.findFragmentByTag("javaClass") == null) {
            dialogInstance.show(childFragmentManager, "javaClass")
        }
    }

    override fun showThumbnails(
        position: Int,
        authToken: String,
        thumbnails: List<JournalEntry2.Companion.Thumbnail>,
        fullUrls: List<String>
    ) {
        // Pairs each full-size URL with the thumbnail at the same index. Thumbnails must have at
        // least as many entries as fullUrls, or this throws IndexOutOfBoundsException.
        val imageUrlMap = ArrayList<Pair<String?, String>>(fullUrls.size).apply {
            fullUrls.forEachIndexed { index, imageUrl ->
                add(thumbnails[index].contents to imageUrl)
            }
        }

        // The viewer is built only if the row at position is currently laid out and is a
        // JournalItemView. Otherwise loader stays null and nothing is shown.
        val loader = journalRecyclerView
            ?.layoutManager
            ?.findViewByPosition(position)
            ?.let { view ->
                (view as? JournalItemView)
            }?.let { journalItemView ->
                StfalconImageViewer.Builder(journalItemView.context, imageUrlMap) { view, urlItem ->
                    val thumbRequest = Glide
                        .with(journalItemView.context)
                        .load(urlItem.first?.let { Base64.decode(it, Base64.DEFAULT) })

                    // The thumbnail's Base64 contents, decoded to bytes, load as a placeholder
                    // request. Meanwhile the full image is fetched from its URL with a bearer
                    // token Authorization header.
                    val imageUrl = GlideUrl(
                        urlItem.second,
                        LazyHeaders
                            .Builder()
                            .addHeader("Authorization", "Bearer $authToken")
                            .build()
                    )

                    Glide
                        .with(journalItemView.context)
                        .load(imageUrl)
                        .thumbnail(thumbRequest)
                        .into(view)
                }
            }

        // Without a stored thumbnail view, the viewer opens with no transition.
        entryThumbnailView?.let { view ->
            loader?.withTransitionFrom(view)
        }
        loader?.show()
    }

    /**
     * Holds the typed row view so binding can pass it straight to the presenter.
     */
    class JournalViewHolder(val view: JournalItemView) : RecyclerView.ViewHolder(view)

    /**
     * The count, view types, header status and each row's content all come from the presenter. The
     * adapter keeps no list data of its own.
     */
    inner class JournalAdapter(private val presenter: JournalPresenter) :
        RecyclerView.Adapter<JournalViewHolder>(),
        StickyHeaderDecoration.StickyHeaderCallbacks {

        override fun getItemCount() = presenter.count

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JournalViewHolder {
            // The view type from getItemViewType is passed on to the row view's constructor.
            return JournalViewHolder(JournalItemView(parent, viewType))
        }

        override fun getItemViewType(position: Int) = presenter.getItemViewType(position)

        override fun onBindViewHolder(holder: JournalViewHolder, position: Int) {
            presenter.renderItem(holder.view, position)

            // Listeners read adapterPosition at click time instead of the bound position, because
            // positions can change after later inserts without a rebind.
            holder.view.setOnClickListener {
                presenter.onItemClick(holder.adapterPosition)
            }

            // Expects the clicked strip item to be a ViewGroup whose first child is also a
            // ViewGroup. These two casts are unchecked, while the innermost first child is stored
            // only if it is an ImageView. It is stored before the presenter is notified, so
            // showThumbnails can use it for the transition.
            holder.view.entryThumbnailsStackView?.setOnItemClickListener { _, view, _, _ ->
                (view as ViewGroup).apply {
                    getChildAt(0).also {
                        val linearLayout = it as ViewGroup
                        linearLayout.getChildAt(0)?.also { imageView ->
                            if (imageView is ImageView) {
                                entryThumbnailView = imageView
                            }
                        }
                    }
                }

                presenter.onThumbnailClicked(holder.adapterPosition)
            }

            holder.view.setRippleForeground()
        }

        /**
         * Sticky header lookups go straight to the presenter's span queries.
         */
        override fun isHeaderPosition(position: Int) = presenter.isFullSpan(position)

        override fun findHeaderPosition(position: Int) = presenter.getSpanSize(position)

        override fun onHeaderClick(position: Int) {
            presenter.onEntryRemoved(position)
        }

        /**
         * Builds a standalone row with a fixed view type, rendered for position, for the
         * decoration to draw as the pinned header.
         */
        override fun createHeaderView(parent: ViewGroup, position: Int) =
            JournalItemView(parent, 4)
                .apply {
                    presenter.renderItem(this, position)
                }
    }
}
