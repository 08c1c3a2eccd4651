/*
 * Builds a vertical card for a low and a high reading, each with an icon, label, value and unit,
 * filled once in the constructor from ChartSummaryExtremesData. The layout is inflated first, each
 * child view is then found by id through a nullable helper, texts go through setTextWithColor and
 * icons through bindIcon. Both sections run the same steps in the same order, differing only in
 * ids and data. Nothing is kept after construction, so showing other data takes a new instance.
 */
package app.chartsummary

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.melmenex.myhealth.models.showboat.ChartSummaryExtremesData
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextWithColor
import com.centivo.participant.R

class ChartSummaryExtremesView(context: Context, data: ChartSummaryExtremesData) :
    LinearLayout(context) {

    init {
        // Must run before the lookups below, which search only the children this call attaches.
        inflate(context, R.layout.chart_summary_extremes, this)
        orientation = VERTICAL

        getTitleTextView().setTextWithColor(data.title, data.titleColor)

        val lowData = data.low
        // Binding the icon first means a color string that fails to parse throws before this
        // section's label, value and unit are set.
        bindIcon(getLowIconImageView(), lowData.icon, lowData.iconColor)
        getLowLabelTextView().setTextWithColor(lowData.label, lowData.labelColor)
        getLowValueTextView().setTextWithColor(lowData.value, lowData.valueColor)
        // The unit view, with its own color, is the only addition over the unitless card; the high
        // section repeats the same four steps.
        getLowUnitTextView().setTextWithColor(lowData.unit, lowData.unitColor)

        val highData = data.high
        bindIcon(getHighIconImageView(), highData.icon, highData.iconColor)
        getHighLabelTextView().setTextWithColor(highData.label, highData.labelColor)
        getHighValueTextView().setTextWithColor(highData.value, highData.valueColor)
        getHighUnitTextView().setTextWithColor(highData.unit, highData.unitColor)
    }

    // Getters return null when the view is missing or of another type.
    private fun getTitleTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getLowIconImageView(): ImageView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesLowIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun getLowLabelTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesLowLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getLowValueTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesLowValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getLowUnitTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesLowUnit) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getHighIconImageView(): ImageView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesHighIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun getHighLabelTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesHighLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getHighValueTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesHighValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getHighUnitTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesHighUnit) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun bindIcon(view: ImageView?, icon: String, iconColor: String) {
        // With a null view the whole assignment is skipped, color parsing included; otherwise
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        view?.imageTintList = ColorStateList.valueOf(Color.parseColor(iconColor))

        // Unknown icon names clear the image.
        val resId = when (icon) {
            "ekg_up" -> R.drawable.ic_ekg_up
            "ekg_down" -> R.drawable.ic_ekg_down
            "drop" -> R.drawable.ic_drop
            else -> 0
        }
        // The tint set above stays on the view whichever drawable is chosen here.
        view?.setImageResource(resId)
    }
}
