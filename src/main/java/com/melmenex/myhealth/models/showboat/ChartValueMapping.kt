/*
 * Pairs a text label with a number; both have defaults, so ChartValueMapping() gives an empty
 * label and 0.0.
 */
package com.melmenex.myhealth.models.showboat

data class ChartValueMapping(
    val label: String = "",
    val value: Double = 0.0
)
