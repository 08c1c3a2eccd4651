/*
 * Builds a vertical card with a title, a block of summary paragraphs and a block of detail
 * paragraphs that a button shows and hides. The constructor fills the texts once and wires the
 * button to toggleDetails, which flips the expanded flag and then sets the details visibility and
 * the button label from that flag. The data is kept as a property because the click handler needs
 * the more and less texts after construction.
 */
package app.chartsummary

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.melmenex.myhealth.models.showboat.ChartSummaryInfoData
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.setTextWithColor
import com.centivo.participant.R

class ChartSummaryInfoView(context: Context, private val data: ChartSummaryInfoData) :
    LinearLayout(context) {

    /**
     * Starts false, so the first click shows the details and switches the button to the less text;
     * each later click alternates.
     */
    private var expanded = false

    init {
        inflate(context, R.layout.chart_summary_info, this)
        orientation = VERTICAL

        getTitleTextView().setTextWithColor(data.title, data.titleColor)
        // Paragraphs are separated by a blank line: ["A", "B"] becomes "A", an empty line, then
        // "B".
        getSummariesTextView()?.text = data.summaries.joinToString(separator = "\n\n")
        // Null details give an empty string.
        getDetailsTextView()?.text = data.details?.joinToString(separator = "\n\n") ?: ""

        getToggleButtonView()?.let {
            // The button is hidden when details are null or an empty list, so toggleDetails can
            // only be reached when there is something to show.
            it.visibility = if (data.details.isNullOrEmpty()) GONE else VISIBLE
            it.setTextAndStyle(data.moreText, data.moreTextColor)
            it.setOnClickListener {
                toggleDetails()
            }
        }
    }

    private fun toggleDetails() {
        expanded = !expanded
        // Visibility is set from the flag rather than flipped from the view's current state, so
        // the first click always shows the details whatever visibility the layout gave them.
        getDetailsTextView()?.visibility = if (expanded) VISIBLE else GONE
        if (expanded) {
            getToggleButtonView()?.setTextAndStyle(data.lessText, data.lessTextColor)
        } else {
            getToggleButtonView()?.setTextAndStyle(data.moreText, data.moreTextColor)
        }
    }

    // Getters return null when the view is missing or of another type.
    private fun getTitleTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryInfoTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getSummariesTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryInfoSummaries) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getDetailsTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryInfoDetails) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getToggleButtonView(): ButtonView? =
        try {
            findViewById<View>(R.id.chartSummaryInfoToggle) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }
}
