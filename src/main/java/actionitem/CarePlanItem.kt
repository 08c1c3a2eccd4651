package actionitem

/**
 * One row of the weekly actions list, one kind per action type (able, achieve, scale, value).
 * title is the care plan's title (null for an action of the user's own) and description the
 * action's; the metric label and value are filled in once the chart data arrives.
 */
sealed class CarePlanItem {
    abstract val id: String
    abstract val title: String?
    abstract val description: String
    abstract val metric: String
    abstract var metricLabel: String
    abstract var metricValue: String

    val carePlanName: String? get() = title
    val name: String get() = description

    /** ableToComplete is null until the user answers for the day. */
    data class AbleItem(
        var ableToComplete: Boolean?,
        override val title: String?,
        val clearLabel: String,
        override val id: String,
        override val metric: String = "",
        override var metricLabel: String = "",
        override var metricValue: String = "",
        override val description: String = ""
    ) : CarePlanItem()

    /** goalCount is the action's days per week; achievedCount the days achieved this week. */
    data class AchieveItem(
        var isAchieved: Boolean,
        var achievedCount: Int = 0,
        override val title: String? = null,
        val goalCount: Int = 0,
        override val id: String,
        override val metric: String = "",
        override var metricLabel: String = "",
        override var metricValue: String = "",
        override val description: String = ""
    ) : CarePlanItem() {
        val achieved: Boolean get() = isAchieved
    }

    /** scaleValue is null until answered; valueLabel labels the clear button. */
    data class ScaleItem(
        override val title: String?,
        val valueLabel: String,
        override val id: String,
        override val metric: String = "",
        override var metricLabel: String = "",
        override var metricValue: String = "",
        override val description: String = "",
        var scaleValue: String? = null
    ) : CarePlanItem() {
        val clearLabel: String get() = valueLabel
    }

    /** value is null until entered; valueLabel labels the add button and hint the clear button. */
    data class ValueItem(
        val valueLabel: String,
        override val title: String?,
        val hint: String,
        override val id: String,
        override val metric: String = "",
        override var metricLabel: String = "",
        override var metricValue: String = "",
        override val description: String = "",
        var value: Double? = null
    ) : CarePlanItem() {
        val buttonLabel: String get() = valueLabel
        val clearLabel: String get() = hint
    }
}
