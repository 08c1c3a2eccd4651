package com.melmenex.myhealth.models.showboat

// chart units
data class ChartUnit(val displaySingular: String, val displayPlural: String, val value: String)
