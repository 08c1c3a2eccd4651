/*
 * Holds a numeric value, defaulting to 0.0, with label and color strings.
 */
package com.melmenex.myhealth.models.homedata

data class Value (
    val value: Double = 0.0,
    val label: String,
    val color: String
)
