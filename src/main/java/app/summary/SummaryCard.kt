package app.summary

/**
 * The completion card of an action's detail screen, one kind per action type. The header label,
 * start and end are common; the weekly fields stay null until this week's figures are bound, and
 * a null weekly field hides that part of the card.
 */
sealed class SummaryCard(val headerCompletionLabel: String) {
    val topTitle: String get() = headerCompletionLabel
    var startLabel: String? = null
    var start: String? = null
    var endLabel: String? = null
    var end: String? = null
    var bottomTitle: String? = null

    /** An "able" action: completion is the all-time percentage, -1 when unknown. */
    class CompletionSummary(
        val completion: Int,
        val completionText: String,
        val yesText: String,
        val noText: String,
        var notEnoughDataLabel: String,
        headerCompletionLabel: String
    ) : SummaryCard(headerCompletionLabel) {
        val allTimeCompletionPct: Float get() = completion.toFloat()
        val allTimeCompletionPctText: String get() = completionText
        val yesPct: String get() = yesText
        val noPct: String get() = noText
        var allTimeCompletedText: String? = null
        var allTimeExtrasText: String? = null
        var weeklyCompletedText: String? = null
        var weeklyCompletedCount: Int? = null
        var weeklyGoalCount: Int? = null
        var weeklyRemainingText: String? = null
        var weeklyExtrasCount: Int? = null
        var weeklyExtrasText: String? = null
    }

    /** An "achieve" action: completion is the all-time percentage, -1 when unknown. */
    class AchievementSummary(
        val completion: Int,
        val completionText: String,
        var notEnoughDataLabel: String,
        headerCompletionLabel: String
    ) : SummaryCard(headerCompletionLabel) {
        val allTimeCompletionPct: Float get() = completion.toFloat()
        val allTimeCompletionPctText: String get() = completionText
        var allTimeCompletedText: String? = null
        var allTimeExtrasText: String? = null
        var weeklyCompletedText: String? = null
        var weeklyCompletedCount: Int? = null
        var weeklyGoalCount: Int? = null
        var weeklyRemainingText: String? = null
        var weeklyExtrasCount: Int? = null
        var weeklyExtrasText: String? = null
    }

    /** A "scale" action: all-time percentages per answer, and this week's answer counts. */
    class ScaleSummary(
        stronglyAgreePct: Int,
        val stronglyAgreePctText: String,
        agreePct: Int,
        val agreePctText: String,
        neutralPct: Int,
        val neutralPctText: String,
        disagreePct: Int,
        val disagreePctText: String,
        stronglyDisagreePct: Int,
        val stronglyDisagreePctText: String,
        unansweredPct: Int,
        val unansweredPctText: String,
        headerCompletionLabel: String
    ) : SummaryCard(headerCompletionLabel) {
        val stronglyAgreePct: Float = stronglyAgreePct.toFloat()
        val agreePct: Float = agreePct.toFloat()
        val neutralPct: Float = neutralPct.toFloat()
        val disagreePct: Float = disagreePct.toFloat()
        val stronglyDisagreePct: Float = stronglyDisagreePct.toFloat()
        val unansweredPct: Float = unansweredPct.toFloat()
        var stronglyAgreeCount: Int? = null
        var agreeCount: Int? = null
        var neutralCount: Int? = null
        var disagreeCount: Int? = null
        var stronglyDisagreeCount: Int? = null
    }

    /** A "value" action: the all-time total, and this week's total. */
    class ValueSummary(
        val valueText: String,
        headerCompletionLabel: String
    ) : SummaryCard(headerCompletionLabel) {
        val topValueText: String get() = valueText
        var bottomValueText: String? = null
    }
}
