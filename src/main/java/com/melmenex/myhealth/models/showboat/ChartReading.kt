/*
 * Holds one chart data point, which can carry a single value, a min, mean and max band, or a
 * systolic and diastolic pair.
 */
package com.melmenex.myhealth.models.showboat

/**
 * Every field except the two time strings is nullable; those two default to fixed sample
 * timestamps, so they are never null.
 */
data class ChartReading(
    val color: String? = null,
    val context: String? = null,
    val contextLabel: String? = null,
    val diastolic: Double? = null,
    val diastolicColor: String? = null,
    val group: String? = null,
    val localTime: String = "2020-10-22 13:14:15",
    val max: Double? = null,
    val mean: Double? = null,
    val min: Double? = null,
    val shape: String? = null,
    val source: String? = null,
    val state: String? = null,
    val systolic: Double? = null,
    val systolicColor: String? = null,
    val time: String = "2020-10-22 21:14:15",
    val value: Double? = null,
    val valueLabel: String? = null
)
