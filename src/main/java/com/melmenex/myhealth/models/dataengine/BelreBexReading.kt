/*
 * One numeric reading with its time kept as a string; BelreBexReadingRequest sends a list of
 * these.
 */
package com.melmenex.myhealth.models.dataengine

data class BelreBexReading(
    val time: String,
    val value: Double
)
