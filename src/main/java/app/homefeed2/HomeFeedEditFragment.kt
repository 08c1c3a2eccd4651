/*
 * Screen that lists the home feed's quick-access items and lets the user act on each one, with a
 * presenter supplying the content. The presenter is injected in onCreate through the host
 * activity, attached in onResume and detached in onPause. In return, the fragment implements the
 * view callbacks the presenter uses to toggle loading and redraw rows. Every view lookup runs
 * findViewById on the current root and returns null when there is no view yet or the id holds
 * another type, so such calls do nothing before onViewCreated or after the view is gone.
 */
package app.homefeed2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.quickaccess.QuickAccessItemView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.centivo.participant.R
import javax.inject.Inject

class HomeFeedEditFragment : ImagePickerFragment(), HomeFeedEditView {
    /**
     * This is looked up again on every call rather than cached, so it always reflects the current
     * view hierarchy; the getter properties below work the same way.
     */
    fun findDescription(): BetterTextView? {
        return try {
            view?.findViewById<View>(R.id.homeFeedEditFragmentDescription) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    }
    val loadingBar: ProgressBar?
        get() = try {
            view?.findViewById<View>(R.id.homeFeedEditFragmentLoading) as? ProgressBar
        } catch (e: ClassCastException) {
            null
        }
    val recyclerView: RecyclerView?
        get() = try {
            view?.findViewById<View>(R.id.homeFeedEditFragmentRecyclerView) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }
    fun findTitle(): BetterTextView? {
        return try {
            view?.findViewById<View>(R.id.homeFeedEditFragmentTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    }

    @Inject
    lateinit var injectedPresenter: HomeFeedEditPresenterImpl

    /**
     * This stays null until injection sets the lateinit field, so lifecycle calls made without
     * injection skip the presenter instead of throwing UninitializedPropertyAccessException.
     */
    private val presenterOrNull: HomeFeedEditPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun onResume() {
        super.onResume()

        // Paired with detach in onPause, so the presenter only reaches this view while the
        // fragment is resumed.
        presenterOrNull?.attach(this)
    }

    override fun setLoading(loading: Boolean) {
        // INVISIBLE rather than GONE keeps each view's space in the layout, so toggling loading
        // does not shift the screen.
        loadingBar?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        recyclerView?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Injection has to happen before onViewCreated and onResume, which both read
        // presenterOrNull; without a host activity or di the field stays uninitialized.
        hostActivity?.di?.injectHomeFeedEditFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_feed_edit_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let {
            headerView?.bind(
                it,
                localize(R.string.homeFeed)
            )
        }
        findTitle()?.text = localize(R.string.quickAccess)
        findDescription()?.text = localize(R.string.homeFeedEditDescription)

        // Without a presenter no adapter is set, and the list stays empty.
        val presenter = presenterOrNull ?: return

        val adapter = HomeFeedAdapter(presenter)
        recyclerView?.adapter = adapter
    }

    override fun updateItem(position: Int) {
        recyclerView?.adapter?.notifyItemChanged(position)
    }

    override val headerView: HeaderView?
        get() = try {
            view?.findViewById<View>(R.id.homeFeedEditFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }

    override fun refreshList() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()

        presenterOrNull?.detach()
    }

    /**
     * Holds no data of its own: count, view type and row content all come from the presenter, so
     * the presenter must call refreshList or updateItem after its data changes.
     */
    class HomeFeedAdapter(
        private val presenter: HomeFeedEditPresenter
    ) : RecyclerView.Adapter<HomeFeedViewHolder>() {
        override fun onBindViewHolder(holder: HomeFeedViewHolder, position: Int) {
            presenter.renderItem(holder.view, position)
            // The listener is set again on every bind and reads adapterPosition at click time, so
            // a moved holder reports its current position; that is RecyclerView.NO_POSITION (-1)
            // if the row has just been removed.
            holder.view.setOnActionClickListener {
                presenter.onItemClick(holder.adapterPosition)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFeedViewHolder {
            // The view type from getItemViewType is passed on to the item view's constructor.
            val v = QuickAccessItemView(parent, viewType)
            return HomeFeedViewHolder(v)
        }

        override fun getItemCount(): Int {
            return presenter.count
        }

        override fun getItemViewType(position: Int): Int {
            return presenter.getItemViewType(position)
        }
    }

    class HomeFeedViewHolder(
        val view: QuickAccessItemView
    ) : RecyclerView.ViewHolder(view)
}
