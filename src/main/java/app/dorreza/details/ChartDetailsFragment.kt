/*
 * Shows the details screen for one chart type and hands user actions to a presenter, which drives
 * the screen back through the ChartDetailsView methods. create stores the type in the arguments
 * Bundle, and onCreate injects the presenter and reads the type back. onResume then attaches the
 * presenter with that type and onPause detaches it. onViewCreated wires the header action, scope
 * selector, date arrows, history and data source buttons to presenter callbacks. Every presenter
 * call goes through a nullable getter, so no action is forwarded until injection has happened.
 */
package app.dorreza.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.belrebex.SetBelreBexDialog
import app.chart2.ChartView
import app.chartsummary.ChartSummaryChangeView
import app.chartsummary.ChartSummaryExtremesUnitlessView
import app.chartsummary.ChartSummaryExtremesView
import app.chartsummary.ChartSummaryInfoView
import app.chartsummary.ChartSummaryProgressView
import app.chartsummary.ChartSummaryRangeView
import app.chartsummary.ChartSummaryStatsView
import app.common.data.SelectDialog
import app.common.data.SelectOption
import app.dorreza.addhealthrecord.AddHealthRecordDialog
import chart.history.ChartHistoryFragment
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.models.showboat.ChartSummaryChangeData
import com.melmenex.myhealth.models.showboat.ChartSummaryExtremesData
import com.melmenex.myhealth.models.showboat.ChartSummaryExtremesUnitlessData
import com.melmenex.myhealth.models.showboat.ChartSummaryInfoData
import com.melmenex.myhealth.models.showboat.ChartSummaryProgressData
import com.melmenex.myhealth.models.showboat.ChartSummaryRangeData
import com.melmenex.myhealth.models.showboat.ChartSummaryStatsData
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.select.SelectView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setButtonViewTextAndClick
import com.centivo.participant.R

class ChartDetailsFragment : ImagePickerFragment(), ChartDetailsView {
    companion object FACTORY {

        /**
         * Builds the fragment through its arguments Bundle instead of a constructor parameter, so
         * the type is read back in onCreate.
         */
        fun create(type: String): ChartDetailsFragment {
            val args = Bundle()
            // This key must match the one read in onCreate. If they differ, chartType keeps its default.
            args.putString("com.melmenex.myhealth.ui.dorreza.details.type", type)

            val fragment = ChartDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Injected
     */
    lateinit var injectedPresenter: ChartDetailsPresenter

    /**
     * Replaced in onCreate when the arguments carry a type, otherwise kept as is and passed to
     * attach.
     */
    private var chartType: String = "BodyMassLean"

    // Null until the presenter has been injected
    private val presenter: ChartDetailsPresenterContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Injection runs before the arguments are read, and both come before onResume uses presenter
     * and chartType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When there is no host activity or injector, injectedPresenter stays uninitialized,
        // presenter stays null and every presenter call in this class is skipped.
        hostActivity?.di?.injectChartDetailsFragment(this)

        arguments?.getString("com.melmenex.myhealth.ui.dorreza.details.type")?.let { argChartType ->
            chartType = argChartType
        }
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.chart_details_fragment, container, false)
    }

    /**
     * Each listener reads presenter when it fires, not when it is set, so taps made before
     * injection do nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hostActivity?.let { activity ->
            headerView?.let {
                it.bind(activity, actionText = localize(R.string.add)) { presenter?.onAddClicked() }
            }
        }
        scopeView?.setSelectionListener { option ->
            presenter?.onScopeSelected(option?.value ?: "week")
        }
        previousDateButton?.setOnClickListener { presenter?.onPreviousDateClicked() }
        nextDateButton?.setOnClickListener { presenter?.onNextDateClicked() }
        historyButton?.setOnClickListener {
            presenter?.onHistoryClicked()
        }
        changeSourcesButton?.let { button ->
            button.setButtonViewTextAndClick(localize(R.string.changeDataSource)) {
                presenter?.onChangeSourceClicked()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaches with chartType as last set by onCreate. If onCreate has not run, the "BodyMassLean" default
        // is used.
        presenter?.attach(this, chartType)
    }

    /**
     * Pairs with attach in onResume, so each resume and pause cycle gives one attach and one
     * detach.
     */
    override fun onPause() {
        super.onPause()
        presenter?.detach()
    }

    /**
     * This getter and the ones below look the view up again on each access. They return null while
     * the fragment has no view or when the id resolves to another type, which makes the setters
     * below do nothing.
     */
    override val headerView: HeaderView? get() {
        return view?.findViewById<View>(R.id.chartDetailsFragmentHeader) as? HeaderView
    }

    private val scopeView get() = view?.findViewById<View>(R.id.chartDetailsFragmentScope) as? SelectView<String>
    private val previousDateButton get() = view?.findViewById<View>(R.id.chartDetailsFragmentPreviousDate) as? ImageView
    private val nextDateButton get() = view?.findViewById<View>(R.id.chartDetailsFragmentNextDate) as? ImageView
    private val dateView get() = view?.findViewById<View>(R.id.chartDetailsFragmentDate) as? BetterTextView
    private val chartsWrapper get() = view?.findViewById<View>(R.id.chartDetailsFragmentChartsWrapper) as? LinearLayout
    private val historyButton get() = view?.findViewById<View>(R.id.chartDetailsFragmentHistory) as? ButtonView
    private val changeSourcesButton get() = view?.findViewById<View>(R.id.chartDetailsFragmentChangeSources) as? ButtonView

    /**
     * Sets the same localized text that onViewCreated passes to bind, and hideAddAction clears it
     * by setting null.
     */
    override fun showAddAction() {
        headerView?.actionText = localize(R.string.add)
    }

    override fun hideAddAction() {
        headerView?.actionText = null
    }

    override fun setTitle(title: String) {
        headerView?.text = title
    }

    override fun setHistoryButtonText(historyButtonText: String) {
        historyButton?.text = historyButtonText
    }

    override fun setDate(label: String) {
        dateView?.setText(label)
    }

    /**
     * Options are replaced before the value is selected, so the selection is made against the new
     * list.
     */
    override fun setScopeOptions(options: List<SelectOption<String>>, value: String) {
        scopeView?.let { view ->
            view.setOptions(options)
            view.setSelectedOption(value)
        }
    }

    /**
     * The chartType parameter shadows the field, so the "BodyMass" check below uses the value the
     * presenter passed in. The wrapper is cleared first, so each call rebuilds the list instead of
     * appending to it. When there is no host activity, the list stays empty.
     */
    override fun showCharts(chartType: String, scope: String, details: List<ChartDetails>, meta: ChartReadingsMeta) {
        chartsWrapper?.let { wrapper ->
            wrapper.removeAllViews()

            hostActivity?.let { activity ->
                details.forEach { chartDetails ->

                    ChartView(chartType, scope, chartDetails, meta, activity).apply {
                        // Dependencies are injected before the chart is added to the wrapper.
                        injectDependencies(activity.di)
                        wrapper.addView(this)
                    }

                    // Checked per ChartDetails entry. For summaries [Extremes, Stats, Change],
                    // hasStats is true, so only the Stats and Change views are added, in list
                    // order.
                    val hasStats = chartDetails.summaries.any { summary ->
                        summary.data is ChartSummaryStatsData
                    }

                    // Summary views go after their chart. Extremes views are dropped when the same
                    // entry has stats, progress views appear only for "BodyMass", and any other
                    // data type adds nothing.
                    chartDetails.summaries.forEach { summary ->
                        val view = when (val data = summary.data) {
                            is ChartSummaryExtremesData -> if (!hasStats) {
                                ChartSummaryExtremesView(activity, data)
                            } else null
                            is ChartSummaryExtremesUnitlessData -> if (!hasStats) {
                                ChartSummaryExtremesUnitlessView(activity, data)
                            } else null
                            is ChartSummaryChangeData -> ChartSummaryChangeView(activity, data)
                            is ChartSummaryInfoData -> ChartSummaryInfoView(activity, data)
                            is ChartSummaryProgressData -> if (chartType == "BodyMass") {
                                ChartSummaryProgressView(activity, data) {
                                    // Picking a progress option forwards it to the presenter.
                                    presenter?.onProgressSelected(it)
                                }
                            } else null
                            is ChartSummaryRangeData -> ChartSummaryRangeView(activity, data)
                            is ChartSummaryStatsData -> ChartSummaryStatsView(activity, data)
                            else -> null
                        }
                        view?.let { wrapper.addView(it) }
                    }
                }
            }
        }
    }

    /**
     * Shows a dialog with the current value, and its callback reports back through
     * onInfoRequested.
     */
    override fun showInfoDialog(currentValue: Double?) {
        hostActivity?.let { activity ->
            SetBelreBexDialog(activity, currentValue) {
                presenter?.onInfoRequested()
            }.show()
        }
    }

    /**
     * Opens the add-record dialog for the given type. Its callback tells the presenter the dialog
     * was dismissed.
     */
    override fun showChartTypeDialog(chartType: String) {
        hostActivity?.let { activity ->
            AddHealthRecordDialog(activity, chartType) {
                presenter?.onChartTypeDialogDismissed()
            }.show()
        }
    }

    /**
     * Replaces this fragment with the history screen for the same type, scope and start, using a
     * horizontal transition.
     */
    override fun openHistory(chartType: String, scope: String, start: String) {
        hostActivity?.let { activity ->
            val fragment = ChartHistoryFragment.newInstance(chartType, scope, start)
            activity.replaceFragment(fragment, transitionType = TransitionType.HORIZONTAL)
        }
    }

    /**
     * The title fills the "type" placeholder with chartName, and source is preselected among the
     * options. The chosen value goes to the presenter.
     */
    override fun showDataSourceDialog(chartName: String, options: List<SelectOption<String>>, source: String) {
        hostActivity?.let { activity ->
            SelectDialog<String>(activity, activity.di.getLocalizer()).showWithSelected(
                localize(R.string.dataSourceDialogTitle, mapOf("type" to chartName)),
                options,
                source
            ) { option ->
                presenter?.onDataSourceSelected(option?.value ?: "")
            }
        }
    }
}
