package com.melmenex.myhealth.models.caredb

/**
 * Only description must be given; every other field has a default, so a partly filled record still
 * builds. All-time figures are null, not zero, when absent. numDaysPerWeek falls back to 1, and
 * type falls back to "able".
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
