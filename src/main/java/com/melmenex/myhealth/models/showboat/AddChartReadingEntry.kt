package com.melmenex.myhealth.models.showboat

/**
 * Every field has a default, so an empty constructor call is valid. Only state, incrementMetric
 * and source are fixed once built; unless overridden, a reading counts toward engagement metrics
 * and carries the sample-android source.
 */
data class AddChartReadingEntry(
    /** Timezone identifier */
    var tz: String? = null,
    /** Reading time stamp */
    var time: String? = null,
    /** Context of the reading */
    var context: String? = null,
    /** Value of the reading */
    var value: Double? = null,
    /** Reading type */
    var type: String? = null,
    /** Input unit of the reading */
    var inputUnit: String? = null,
    /** Diastolic value for Blood Pressure readings */
    var diastolic: Double? = null,
    /** Systolic value for Blood Pressure readings */
    var systolic: Double? = null,
    /** Period start */
    var beginTime: String? = null,
    /** Period end */
    var endTime: String? = null,
    /** Reading state */
    val state: String? = null,
    /** Individual Id */
    var individualId: String? = null,
    /** Last reading time stamp */
    var previousTime: String? = null,
    /** Previous period start */
    var previousBeginTime: String? = null,
    /** Previous period end */
    var previousEndTime: String? = null,
    /** Whether this reading should contribute to engagement metrics */
    val incrementMetric: Boolean = true,
    /** The source of the reading */
    val source: String = "sample-android"
)
