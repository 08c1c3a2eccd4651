package com.melmenex.myhealth.models.caredb

/**
 * Every field but date is nullable, so a request may omit achieved.
 */
data class ActionAchievementRequest(
    val achieved: Boolean? = null, //: bool
    val date: String, //: string
    val ableToComplete: Boolean? = null, // boolean
    val scaleValue: String? = null, // string
    val value: Double? = null, // number $double
)
