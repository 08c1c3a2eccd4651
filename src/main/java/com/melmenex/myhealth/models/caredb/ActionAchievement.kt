package com.melmenex.myhealth.models.caredb

/**
 * achieved defaults to true here but to null in ActionAchievementRequest.
 */
data class ActionAchievement(
    val ableToComplete: Boolean? = null, // boolean
    val achieved: Boolean = true, //: bool
    val date: String, //: string
    val scaleValue: String? = null, // string
    val value: Double? = null, // number $double
)
