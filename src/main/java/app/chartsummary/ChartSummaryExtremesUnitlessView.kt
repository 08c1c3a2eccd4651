/*
 * Builds a vertical card showing a low and a high reading, each with an icon, a label and a value
 * but no unit, filled once in the constructor from ChartSummaryExtremesUnitlessData. After the
 * layout is inflated, init looks up each child by id through nullable helpers and passes the
 * results, with text and color pairs, to setTextWithColor, while bindIcon handles the icon views.
 * The low and high sections go through the same steps in the same order, differing only in ids and
 * data.
 */
package app.chartsummary

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.melmenex.myhealth.models.showboat.ChartSummaryExtremesUnitlessData
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextWithColor
import com.centivo.participant.R

class ChartSummaryExtremesUnitlessView(context: Context, data: ChartSummaryExtremesUnitlessData) :
    LinearLayout(context) {

    init {
        // Must run before the lookups below, which search only the children this call attaches.
        inflate(context, R.layout.chart_summary_extremes_unitless, this)
        orientation = VERTICAL

        getTitleTextView().setTextWithColor(data.title, data.titleColor)

        val lowData = data.low
        // The icon is bound before the texts of each section, so a color string that fails to
        // parse throws before that section's label or value is set.
        bindIcon(getLowIconImageView(), lowData.icon, lowData.iconColor)
        getLowLabelTextView().setTextWithColor(lowData.label, lowData.labelColor)
        getLowValueTextView().setTextWithColor(lowData.value, lowData.valueColor)

        val highData = data.high
        bindIcon(getHighIconImageView(), highData.icon, highData.iconColor)
        getHighLabelTextView().setTextWithColor(highData.label, highData.labelColor)
        getHighValueTextView().setTextWithColor(highData.value, highData.valueColor)
    }

    // Getters return null when the view is missing or of another type.
    private fun getTitleTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesUnitlessTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getLowIconImageView(): ImageView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesUnitlessLowIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun getLowLabelTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesUnitlessLowLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getLowValueTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesUnitlessLowValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getHighIconImageView(): ImageView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesUnitlessHighIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun getHighLabelTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesUnitlessHighLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getHighValueTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryExtremesUnitlessHighValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun bindIcon(view: ImageView?, icon: String, iconColor: String) {
        // With a null view the whole assignment is skipped, color parsing included; otherwise
        // Color.parseColor throws IllegalArgumentException for an unparseable string, since
        // iconColor is not nullable and gets no fallback.
        view?.imageTintList = ColorStateList.valueOf(Color.parseColor(iconColor))

        // Unknown icon names clear the image.
        val resId = when (icon) {
            "ekg_up" -> R.drawable.ic_ekg_up
            "ekg_down" -> R.drawable.ic_ekg_down
            "drop" -> R.drawable.ic_drop
            else -> 0
        }
        // The tint set above stays on the view whichever drawable is chosen, so for example "drop"
        // shows the drop drawable in the given color.
        view?.setImageResource(resId)
    }
}
