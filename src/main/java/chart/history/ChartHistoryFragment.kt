/*
 * Shows a scrollable history of chart readings and hands every data decision to an injected
 * ChartHistoryPresenter, which calls back through the ChartView methods. onCreate injects the
 * presenter and reads the chart type, scope and start values from the arguments, and onViewCreated
 * wires the buttons, the scope selector and the list. onResume attaches this view to the presenter
 * and onPause detaches it. The list adapter keeps no data of its own: it asks the presenter for
 * the count, the row type and the binding.
 */
package chart.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.data.SelectOption
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.EndlessScrollListener
import com.melmenex.myhealth.ui.widgets.select.SelectView
import com.melmenex.myhealth.util.SwipeToDeleteCallback
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import lorrador.LorraDorFragment

class ChartHistoryFragment : ImagePickerFragment(), ChartView {

    /**
     * Set by dependency injection in onCreate and read only through presenterOf, so a missed
     * injection turns presenter calls into no-ops instead of throwing.
     */
    lateinit var injectedPresenter: ChartHistoryPresenter

    /**
     * These start empty and are replaced in onCreate; a key missing from the arguments also leaves
     * an empty string.
     */
    private var chartType: String = ""
    private var scope: String = ""
    private var start: String = ""

    companion object Factory {
        private const val CHART_TYPE = "com.melmenex.myhealth.ui.dorreza.details.history.chartType"
        private const val SCOPE = "com.melmenex.myhealth.ui.dorreza.details.history.scope"
        private const val START = "com.melmenex.myhealth.ui.dorreza.details.history.start"

        /**
         * The three values travel in the arguments bundle so they survive re-creation of the
         * fragment, and onCreate reads them back.
         */
        fun newInstance(chartType: String, scope: String, start: String): ChartHistoryFragment {
            val arguments = Bundle()
            arguments.putString(CHART_TYPE, chartType)
            arguments.putString(SCOPE, scope)
            arguments.putString(START, start)
            val fragment = ChartHistoryFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If hostActivity or its di is null, no presenter is injected, and every later presenterOf
        // call yields null.
        hostActivity?.di?.injectChartHistoryFragment(this)
        chartType = (arguments?.getString(CHART_TYPE) ?: "")
        scope = (arguments?.getString(SCOPE) ?: "")
        start = (arguments?.getString(START) ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chart_history_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { headerView?.bind(it) }
        getScopeViewListener()
        // The previous button calls refresh and the next button calls loadHistory; the presenter
        // decides which dates these show.
        previousDateButton?.setOnClickListener { presenterOf?.refresh() }
        nextDateButton?.setOnClickListener { presenterOf?.loadHistory() }
        noDataView?.text = localize(R.string.noDataAvailableYet)
        // The adapter is set whenever the list exists, but the swipe handling, layout manager and
        // scroll listener are added only when hostActivity is present; without a layout manager
        // the RecyclerView lays out no rows.
        listView?.let { view ->
            view.adapter = HistoryAdapter()
            hostActivity?.let { context ->
                ItemTouchHelper(SwipeToDeleteCallback(
                        context,
                        canSwipe = { presenterOf?.isRangeEnabled(it.adapterPosition) == true },
                        onDelete = { presenterOf?.setRange(it.adapterPosition) }
                )).attachToRecyclerView(view)
                val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                view.layoutManager = layoutManager
                // The page and item counts passed to onLoadMore are ignored; reload lets the
                // presenter decide what to fetch next.
                view.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        presenterOf?.reload()
                    }
                })
            }
        }
    }

    private fun getScopeViewListener() {
        // A cleared selection falls back to the weekly scope
        scopeView?.setSelectionListener {
            presenterOf?.showError(it?.value ?: "week")
        }
    }

    /**
     * Each of these view properties calls findViewById on every access, so it returns null before
     * the view is created or after it is destroyed.
     */
    private val dateText: BetterTextView?
        get() = view?.findViewById(R.id.chartHistoryFragmentDate)

    private val listView: RecyclerView?
        get() = view?.findViewById(R.id.chartHistoryFragmentList)

    private val nextDateButton: ImageView?
        get() = view?.findViewById(R.id.chartHistoryFragmentNextDate)

    private val noDataView: BetterTextView?
        get() = view?.findViewById(R.id.chartHistoryFragmentNoData)

    private val presenterOf: ChartHistoryPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    private val previousDateButton: ImageView?
        get() = view?.findViewById(R.id.chartHistoryFragmentPreviousDate)

    private val scopeView: SelectView<String>?
        get() = view?.findViewById(R.id.chartHistoryFragmentScope)

    /**
     * Hands this view and the argument values to the presenter. onPause detaches it, so the two calls
     * must stay paired.
     */
    override fun onResume() {
        super.onResume()
        presenterOf?.showChart(this, chartType, scope, start)
    }

    override fun onPause() {
        super.onPause()
        presenterOf?.detach()
    }

    override fun setTitle(title: String) {
        headerView?.text = title
    }

    override fun showDataSets(options: List<SelectOption<String>>, value: String) {
        scopeView?.apply {
            setOptions(options)
            setSelectedOption(value)
        }
    }

    /**
     * Replaces this screen with a detail fragment built from the chartType parameter, not from the
     * field of the same name.
     */
    override fun showReading(chartType: String, reading: ChartReading) {
        hostActivity?.replaceFragment(LorraDorFragment.newInstance(chartType, reading))
    }

    override fun showMessage(label: String) {
        dateText?.text = label
    }

    override val headerView: HeaderView?
        get() = view?.findViewById(R.id.chartHistoryFragmentHeader)

    override fun showReadingList() {
        listView?.showView()
    }

    override fun hideReadingList() {
        listView?.hideView()
    }

    override fun hideNoReadings() {
        noDataView?.hideView()
    }

    /**
     * Only makes the adapter query the presenter again; it does not change whether the list or the
     * no-data text is visible.
     */
    override fun showEmpty() {
        listView?.adapter?.notifyDataSetChanged()
    }

    override fun showNoReadings() {
        noDataView?.showView()
    }

    inner class HistoryAdapter : RecyclerView.Adapter<ChartHistoryItemViewHolder>() {

        /**
         * With no presenter the list reports zero rows.
         */
        override fun getItemCount(): Int = presenterOf?.count ?: 0

        override fun getItemViewType(position: Int): Int = presenterOf?.getItemViewType(position) ?: 0

        override fun onBindViewHolder(viewHolder: ChartHistoryItemViewHolder, position: Int) {
            presenterOf?.renderItem(viewHolder, position)
            // The listener is set again on every bind and reads adapterPosition when clicked, so a
            // row that has moved since binding reports its current position.
            viewHolder.itemView.setOnClickListener { onItemClick(viewHolder, it) }
        }

        private fun onItemClick(viewHolder: ChartHistoryItemViewHolder, view: View) {
            presenterOf?.showRange(viewHolder.adapterPosition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ChartHistoryItemViewHolder {
            // Row types map to layouts: 0 is a reading, 1 a reading skeleton, 2 a heading, and any
            // other value, for example 3, a heading skeleton.
            return ChartHistoryItemViewHolder(LayoutInflater.from(parent.context).inflate(when(itemType) {
                0 -> R.layout.chart_history_item
                1 -> R.layout.chart_history_item_skeleton
                2 -> R.layout.chart_history_heading_item
                else -> R.layout.chart_history_heading_item_skeleton
            }, parent, false))
        }
    }
}
