/*
 * Renders one chart card as a ConstraintLayout. It inflates chart_view, sets the title from
 * details, and on injectDependencies asks the injected presenter to present the chart using the
 * constructor's type, scope, details and meta. The presenter calls back through the ChartView2
 * methods. Each chart method makes one chart widget visible, hides the other two and the no-data
 * text, then hands that widget to a builder class. Child views are looked up by id on every read
 * rather than cached. Within this class, chart content is requested only from injectDependencies.
 */
package app.chart2

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.chart.BarChartView
import app.chart.ChartViewData
import app.chart.GlucoseScatterChart
import app.chart.LineChartPopulator
import app.chart.ScatterChartPopulator
import app.chart.SummaryLineChart
import app.di.AppComponent
import actionchart.ScatterChartBinder
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartLegendItem
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextOrRender
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.ScatterChart
import app.time.Clock
import org.threeten.bp.LocalDateTime

class ChartView(
    private val chartType: String,
    private val scope: String,
    private val details: ChartDetails,
    private val meta: ChartReadingsMeta,
    context: Context
) : ConstraintLayout(context), ChartView2 {

    /**
     * Each of these getters runs findViewById on every read and uses a safe cast, so a missing id
     * or a view of another type yields null and the callers' ?. chains skip it.
     */
    private val titleTextView: BetterTextView?
        get() = findViewById<View>(R.id.chartViewTitle) as? BetterTextView

    private val lineChart: LineChart?
        get() = findViewById<View>(R.id.chartViewLineChart) as? LineChart

    private val barChart: BarChart?
        get() = findViewById<View>(R.id.chartViewBarChart) as? BarChart

    private val scatterChart: ScatterChart?
        get() = findViewById<View>(R.id.chartViewScatterChart) as? ScatterChart

    private val noChartDataTextView: BetterTextView?
        get() = findViewById<View>(R.id.chartViewNoData) as? BetterTextView

    private val legendLayout: ConstraintLayout?
        get() = findViewById<View>(R.id.chartViewLegend) as? ConstraintLayout

    init {
        // This must come before the title lookup below, because the getters find nothing until
        // chart_view is inflated into this layout.
        inflate(context, R.layout.chart_view, this)
        titleTextView?.setTextOrRender(details.chartTitle)
    }

    /**
     * Read through the presenter getter below, which checks isInitialized so an unassigned value
     * gives null instead of an exception.
     */
    lateinit var injectedPresenter: ChartPresenter

    lateinit var tardis: Clock

    // Null until the presenter has been injected
    private val presenter: ChartPresenterContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Runs injection on this view, then, if a presenter is set, passes it this view with the
     * stored chart arguments; calling this again calls presentChart again.
     */
    fun injectDependencies(di: AppComponent) {
        di.injectChartView(this)
        presenter?.presentChart(this, chartType, scope, details, meta)
    }

    /**
     * ChartView is final, so this always returns app.chart2.ChartView.
     */
    override val internalName: String get() {
       return this.javaClass.name
    }

    override fun showLineChartData(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    ) {
        // The legend is not touched here, so it stays as the last showLegend or showNoData left
        // it.
        noChartDataTextView?.hideView()
        barChart?.hideView()
        scatterChart?.hideView()
        lineChart?.showView()
        LineChartPopulator(lineChart, chartType, scope, begin, end, data)
    }

    override fun showScatterChartData(
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    ) {
        // The context is handed on as it to GlucoseScatterChart; this is the only chart method
        // that neither receives nor forwards a chart type.
        context?.let {
            noChartDataTextView?.hideView()
            lineChart?.hideView()
            barChart?.hideView()
            scatterChart?.showView()

            GlucoseScatterChart(scatterChart, begin, end, data, scope, it)
        }
    }

    override fun showBarChartData(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    ) {
        noChartDataTextView?.hideView()
        lineChart?.hideView()
        scatterChart?.hideView()
        barChart?.showView()
        BarChartView(barChart, chartType, scope, begin, end, data)
    }

    override fun showLegend(chartLegendItems: List<ChartLegendItem>) {
        // Nothing happens if the legend layout is absent; an empty list still makes the layout
        // visible.
        legendLayout?.let {
            it.showView()
            drawLegend(it, chartLegendItems)
        }
    }

    /**
     * Unlike the chart methods, this also hides the legend before showing the given text.
     */
    override fun showNoData(noDataText: String) {
        lineChart?.hideView()
        scatterChart?.hideView()
        barChart?.hideView()
        legendLayout?.hideView()

        noChartDataTextView?.let {
            it.text = noDataText
            it.showView()
        }
    }

    override fun showLineChartWithContext(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    ) {
        context?.let {
            noChartDataTextView?.hideView()
            lineChart?.showView()
            barChart?.hideView()
            scatterChart?.hideView()

          // The visibility switch matches showLineChartData, but the line chart goes to
          // SummaryLineChart instead of LineChartPopulator.
          SummaryLineChart(lineChart, chartType, scope, begin, end, data)
        }
    }

    override fun showScatterChartWithContext(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    ) {
        context?.let {
            noChartDataTextView?.hideView()
            lineChart?.hideView()
            barChart?.hideView()
            scatterChart?.showView()

            val booberBatman = ScatterChartBinder.Companion
            // This passes the view's context property, not the let parameter, together with the
            // possibly null scatter chart.
            ScatterChartBinder(context, scatterChart, chartType, scope, begin, end, data)

        }
    }

    override fun showScatterChartSimple(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    ) {
        noChartDataTextView?.hideView()
        lineChart?.hideView()
        barChart?.hideView()
        scatterChart?.showView()
        // Shows the scatter chart the same way as the other scatter methods, but builds it without
        // any context.
        ScatterChartPopulator(scatterChart, chartType, scope, begin, end, data)
    }


}
