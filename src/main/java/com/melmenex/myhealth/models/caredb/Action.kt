/*
 * Describes a care action with its all-time progress figures, categories, reminders and schedule,
 * and converts achievement answers to and from chart numbers. Able answers become 2 for yes and 1
 * for no. Scale answers become 5 down to 1. The reverse functions undo these mappings and return
 * null for any other number.
 */
package com.melmenex.myhealth.models.caredb

/**
 * Only description must be given; every other field has a default, and type defaults to "able".
 */
data class Action(
    val allTimeAbleNoPct: Int? = null,
    val allTimeAbleYesPct: Int? = null,

    val allTimeCompletion: Int? = null,

    val allTimeExtras: Int? = null,

    val allTimePossibleProgress: Int? = null,

    val allTimeProgress: Int? = null,

    val allTimeScaleAgreePct: Int? = null,
    val allTimeScaleDisagreePct: Int? = null,
    val allTimeScaleNeutralPct: Int? = null,
    val allTimeScaleStronglyAgreePct: Int? = null,
    val allTimeScaleStronglyDisagreePct: Int? = null,
    val allTimeScaleUnansweredPct: Int? = null,

    val allTimeValueTotal: Float? = null,

    val carePlan: LinkedCarePlan? = null,

    val categories: List<ActionCategorySummary> = listOf(),

    val createdAt: String = "",

    val createdBy: String = "",

    val dailyAchievements: List<ActionDailyAchievement> = listOf(),

    val description: String,

    val individualId: String = "",

    val lastModifiedAt: String = "",

    val lastModifiedBy: String = "",

    val metrics: List<String> = listOf(),

    // how many days per week
    val numDaysPerWeek: Int = 1,

    val reminderDays: List<ActionDay> = listOf(),

    val reminderSchedulers: List<ActionReminderScheduler> = listOf(),

    val reminderTimes: List<ActionReminderTime> = listOf(),

    val startDate: String = "",

    val stopDate: String? = null,

    val type: String = "able"
)

fun ActionAchievement.chartAbleValue(): Double? {
    /**
     * A null answer gives null rather than being counted as 1.0 (no).
     */
    val a = this.ableToComplete ?: return null
    if (a) {
        return 2.0
    }
    return 1.0
}

/**
 * Reverses chartAbleValue using exact equality, so 1.5 or 0.0 gives null.
 */
fun actionAbleValueFromChartValue(value: Double?): Boolean? {
    return when (value) {
        2.0 -> true
        1.0 -> false
        else -> null
    }
}

/**
 * Any string not listed, including null, gives null.
 */
fun ActionAchievement.chartScaleValue(): Double? {
    return when (scaleValue) {
        "strongly-agree" -> 5.toDouble()
        "agree" -> 4.toDouble()
        "neutral" -> 3.toDouble()
        "disagree" -> 2.toDouble()
        "strongly-disagree" -> 1.toDouble()
        else -> null
    }
}

/**
 * Reverses chartScaleValue; for example, 4.0 gives "agree", while 4.5 gives null.
 */
fun actionScaleValueFromChartValue(value: Double?): String? {
    return when (value) {
        5.0 -> "strongly-agree"
        4.0 -> "agree"
        3.0 -> "neutral"
        2.0 -> "disagree"
        1.0 -> "strongly-disagree"
        else -> null
    }
}

/**
 * Checks ableToComplete, then value, then scaleValue. An achievement with both an able answer and
 * a value therefore reports "able".
 */
fun ActionAchievement.extractType(): String? {
    if (ableToComplete != null) {
        return "able"
    } else if (value != null) {
        return "value"
    } else if (scaleValue != null) {
        return "scale"
    }
    return null
}
