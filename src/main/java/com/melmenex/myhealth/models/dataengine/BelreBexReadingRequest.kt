package com.melmenex.myhealth.models.dataengine

/**
 * inputUnit defaults to "lb" and type to "BelreBex"; tzOffsetMins must be given.
 */
data class BelreBexReadingRequest(
    val data: List<BelreBexReading>,
    val individualId: String,
    val inputUnit: String = "lb",
    val type: String = "BelreBex",
    val tzOffsetMins: Int
)
