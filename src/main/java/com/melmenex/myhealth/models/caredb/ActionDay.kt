package com.melmenex.myhealth.models.caredb

/**
 * Pairs an ActionDayName string with its ActionDayValue number, e.g. monday with 2.
 */
data class ActionDay(
    val day: String, // see ActionDayName for constants
    val value: Int, // Monday = 2, ... see ActionDayValue for constants
)
