/*
 * Builds a vertical card that compares a starting reading with a current one and the change
 * between them, filling every child view once in the constructor from a ChartSummaryChangeData.
 * The init block inflates the layout into this view first, so each lookup helper after it can find
 * its child by id. Each helper returns a nullable view, which is handed to setTextWithColor with a
 * text and color pair from the start, current or change section. Only the current section has an
 * icon, picked from a fixed set of names. No state is kept after construction, so new data needs a
 * new instance.
 */
package app.chartsummary

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.melmenex.myhealth.models.showboat.ChartSummaryChangeData
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextWithColor
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class ChartSummaryChangeView(context: Context, data: ChartSummaryChangeData) :
    LinearLayout(context) {

    init {
        // Inflation must come before every lookup below, since the helpers search only this view's
        // own children and find nothing until the layout is attached.
        inflate(context, R.layout.chart_summary_change, this)
        orientation = VERTICAL

        getTitleTextView().setTextWithColor(data.title, data.titleColor)

        // The start and current sections each fill a label, value, unit and date view, and every
        // text comes with its own color string from the data.
        val changeRangeData = data.start
        getStartLabelTextView().setTextWithColor(changeRangeData.label, changeRangeData.labelColor)
        getStartValueTextView().setTextWithColor(changeRangeData.value, changeRangeData.valueColor)
        getStartUnitTextView().setTextWithColor(changeRangeData.unit, changeRangeData.unitColor)
        getStartDateTextView().setTextWithColor(changeRangeData.date, changeRangeData.dateColor)

        val changeBoundData = data.current
        getCurrentLabelTextView().setTextWithColor(changeBoundData.label, changeBoundData.labelColor)
        getCurrentValueTextView().setTextWithColor(changeBoundData.value, changeBoundData.valueColor)
        getCurrentUnitTextView().setTextWithColor(changeBoundData.unit, changeBoundData.unitColor)
        getCurrentDateTextView().setTextWithColor(changeBoundData.date, changeBoundData.dateColor)

        // The icon is only touched when the layout has an ImageView under the icon id, and a
        // missing view skips both the image and the tint.
        getCurrentIconImageView()?.let { iconImageView ->
            when (changeBoundData.icon) {
                "arrow_down" -> {
                    iconImageView.setImageResource(R.drawable.ic_down_arrow)
                    iconImageView.showView()
                }
                "arrow_up" -> {
                    // There is no separate up drawable here: the down arrow is reused and turned
                    // 180 degrees, so "arrow_up" shows it pointing up, while any other name hides
                    // the view.
                    iconImageView.setImageResource(R.drawable.ic_down_arrow)
                    iconImageView.rotation = 180f
                    iconImageView.showView()
                }
                else -> iconImageView.hideView()
            }
            // The tint is applied whenever a color is given, whichever branch ran above, so a
            // hidden icon is tinted too. A null color leaves the layout's tint in place, and
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            changeBoundData.iconColor?.let {
                iconImageView.imageTintList = ColorStateList.valueOf(Color.parseColor(it))
            }
        }

        // The change section has no date; its fourth view shows the percent change from pctChanged
        // and pctChangedColor instead.
        val changeData = data.change
        getChangeLabelTextView().setTextWithColor(changeData.label, changeData.labelColor)
        getChangeValueTextView().setTextWithColor(changeData.value, changeData.valueColor)
        getChangeUnitTextView().setTextWithColor(changeData.unit, changeData.unitColor)
        getChangePercentTextView().setTextWithColor(changeData.pctChanged, changeData.pctChangedColor)
    }

    // Getters return null when the view is missing or of another type.
    private fun getTitleTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getStartLabelTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeStartLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getStartValueTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeStartValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getStartUnitTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeStartUnit) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getStartDateTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeStartDate) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getCurrentLabelTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeCurrentLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getCurrentValueTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeCurrentValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getCurrentUnitTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeCurrentUnit) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getCurrentDateTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeCurrentDate) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getCurrentIconImageView(): ImageView? =
        try {
            // Unlike the text helpers, this one casts to ImageView, the type the icon branch in
            // init needs for setImageResource, rotation and imageTintList.
            findViewById<View>(R.id.chartSummaryChangeCurrentIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun getChangeLabelTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeChangeLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getChangeValueTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeChangeValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getChangeUnitTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeChangeUnit) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getChangePercentTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.chartSummaryChangeChangePercent) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
}
