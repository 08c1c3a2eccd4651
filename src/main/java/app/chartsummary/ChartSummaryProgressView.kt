/*
 * Builds a vertical goal-progress card by inflating the chart_summary_progress layout into itself
 * and copying text and color pairs from a ChartSummaryProgressData into its title, start, goal and
 * progress views. All binding happens once, in the constructor, and nothing here updates the card
 * afterwards. Each child view is reached through a getter property that runs findViewOrNull on
 * every access, so the views only resolve after the inflate call has added the children. The
 * set-goal button hands the goal value back to the caller through onSetGoalClickListener.
 */
package app.chartsummary

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.melmenex.myhealth.models.showboat.ChartSummaryProgressData
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.setTextWithColor
import com.centivo.participant.R

class ChartSummaryProgressView(context: Context, data: ChartSummaryProgressData, private val onSetGoalClickListener: (value: String?) -> Unit) : LinearLayout(context) {
    /**
     * These properties have custom getters and no backing field, so every read does a fresh id
     * lookup and yields null if the layout lacks the id or holds another type under it.
     */
    private val titleTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressTitle)
    private val setGoalButtonView: ButtonView?
        get() = findViewOrNull(R.id.chartSummaryProgressSetGoal)

    private val startLabelTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressStartLabel)
    private val startValueTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressStartValue)
    private val startUnitTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressStartUnit)
    private val startDateTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressStartDate)

    private val goalLabelTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressGoalLabel)
    private val goalValueTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressGoalValue)
    private val goalUnitTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressGoalUnit)

    private val progressLabelTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressProgressLabel)
    private val progressValueTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressProgressValue)
    private val progressUnitTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressProgressUnit)
    private val progressProgressLabelTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryProgressProgressProgressLabel)

    init {
        // Must run first: until the layout is inflated into this view, every getter above finds
        // nothing and the binding below would work on null views.
        View.inflate(context, R.layout.chart_summary_progress, this)
        orientation = VERTICAL

        titleTextView.setTextWithColor(data.title, data.titleColor)
        setGoalButtonView?.let {
            it.setTextAndStyle(data.setGoalLabel, data.setGoalLabelColor)
            it.setOnClickListener {
                // The listener receives the goal value taken from the constructor's data, which
                // may be null, and the card does nothing else on click.
                onSetGoalClickListener(data.goal.value)
            }
        }

        val start = data.start
        startLabelTextView.setTextWithColor(start.label, start.labelColor)
        startValueTextView.setTextWithColor(start.value, start.valueColor)
        startUnitTextView.setTextWithColor(start.unit, start.unitColor)
        startDateTextView.setTextWithColor(start.date, start.dateColor)

        val goal = data.goal
        goalLabelTextView.setTextWithColor(goal.label, goal.labelColor)
        goalValueTextView.setTextWithColor(goal.value, goal.valueColor)
        goalUnitTextView.setTextWithColor(goal.unit, goal.unitColor)

        val progress = data.progress
        progressLabelTextView.setTextWithColor(progress.label, progress.labelColor)
        progressValueTextView.setTextWithColor(progress.value, progress.valueColor)
        progressUnitTextView.setTextWithColor(progress.unit, progress.unitColor)
        progressProgressLabelTextView.setTextWithColor(progress.progressLabel, progress.progressLabelColor)
    }

    // Looks up a view by id, yielding null when it is missing or of another type
    private inline fun <reified T : View> findViewOrNull(id: Int): T? =
        try {
            // Being inline with a reified T lets the as? cast test the runtime class against T, so
            // a view of another type becomes null at the call site.
            findViewById<View>(id) as? T
        } catch (e: ClassCastException) {
            null
        }
}
