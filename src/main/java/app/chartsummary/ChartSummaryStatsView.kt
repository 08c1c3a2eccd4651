/*
 * Shows a stats card with minimum, average and maximum rows taken from a ChartSummaryStatsData.
 * The constructor inflates chart_summary_stats into this view and sets the title. It then passes
 * each row's record and five child views to bindStatRow, which decides for each record whether the
 * row shows one value and unit or a pair of each. Child views come from getters that look them up
 * by id on every read, so they only resolve after inflation.
 */
package app.chartsummary

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.melmenex.myhealth.models.showboat.ChartSummaryStatsData
import com.melmenex.myhealth.models.showboat.ChartSummaryStatsDataRecord
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextWithColor
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.centivo.participant.R

class ChartSummaryStatsView(context: Context, data: ChartSummaryStatsData) : LinearLayout(context) {
    private val titleTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsTitle)

    private val minLabelTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMinLabel)
    private val minValueTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMinValue)
    private val minValue2TextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMinValue2)
    private val minUnitTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMinUnit)
    private val minUnit2TextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMinUnit2)

    private val maxLabelTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMaxLabel)
    private val maxValueTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMaxValue)
    private val maxValue2TextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMaxValue2)
    private val maxUnitTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMaxUnit)
    private val maxUnit2TextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsMaxUnit2)

    private val avgLabelTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsAvgLabel)
    private val avgValueTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsAvgValue)
    private val avgValue2TextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsAvgValue2)
    private val avgUnitTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsAvgUnit)
    private val avgUnit2TextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryStatsAvgUnit2)

    init {
        // Has to come before any getter is used below, because until it runs the ids are not among
        // this view's children.
        View.inflate(context, R.layout.chart_summary_stats, this)
        orientation = VERTICAL

        titleTextView.setTextWithColor(data.title, data.titleColor)

        // update Min views
        bindStatRow(
            data.minimum,
            minLabelTextView, minUnitTextView, minUnit2TextView,
            minValueTextView, minValue2TextView
        )

        // update Avg views
        bindStatRow(
            data.average,
            avgLabelTextView, avgUnitTextView, avgUnit2TextView,
            avgValueTextView, avgValue2TextView
        )

        // update max views
        bindStatRow(
            data.maximum,
            maxLabelTextView, maxUnitTextView, maxUnit2TextView,
            maxValueTextView, maxValue2TextView
        )
    }

    /**
     * Binds one stat row. Values and units are decided separately, so a row may show two values
     * with a single unit or the reverse. Both values share valueColor and both units share
     * unitColor.
     */
    private fun bindStatRow(record: ChartSummaryStatsDataRecord,
        labelTextView: BetterTextView?, unitTextView: BetterTextView?, unit2TextView: BetterTextView?,
        valueTextView: BetterTextView?, value2TextView: BetterTextView?) {

        labelTextView.setTextWithColor(record.label, record.labelColor)

        // The paired form is used only when value1 and value2 are both set. For example, value1
        // "120" with value2 "80" fills both views, while value1 "120" with a null value2 falls
        // back to record.value and ignores value1.
        if (record.value1 != null && record.value2 != null) {
            valueTextView?.setTextWithColor(record.value1, record.valueColor)
            value2TextView?.let {
                it.setTextWithColor(record.value2, record.valueColor)
                // showView here and hideView in the else branch set the second view on every call,
                // so its state comes from the record rather than from the layout.
                it.showView()
            }
        } else {
            valueTextView?.setTextWithColor(record.value, record.valueColor)
            value2TextView?.hideView()
        }

        // Units follow the same rule: unit1 and unit2 must both be non-null, otherwise record.unit
        // goes in the first unit view and the second gets hideView.
        if (record.unit1 != null && record.unit2 != null) {
            unitTextView?.setTextWithColor(record.unit1, record.unitColor)
            unit2TextView?.let {
                it.setTextWithColor(record.unit2, record.unitColor)
                it.showView()
            }
        } else {
            unitTextView?.setTextWithColor(record.unit, record.unitColor)
            unit2TextView?.hideView()
        }
    }

    // Looks up a view by id, yielding null when it is missing or of another type
    private inline fun <reified T : View> findViewOrNull(id: Int): T? =
        try {
            // The reified T makes as? check the real view class, so an absent or wrong-typed id
            // yields null rather than a failed cast.
            findViewById<View>(id) as? T
        } catch (e: ClassCastException) {
            null
        }
}
