/*
 * Describes one goal as a typed title plus optional strings for display text and colors; only type
 * and title are non-nullable.
 */
package com.melmenex.myhealth.models.dorreza

data class Goal(
    val backgroundColor: String?,
    val type: GoalType,
    val title: String,
    val unit: String?,
    val unitColor: String?,
    val value: String?,
    val valueColor: String?,
    val textRight: String?,
    val textRightColor: String?,
    val icon: String?,
    val setGoalText: String?,
    val setGoalTextColor: String?
)
