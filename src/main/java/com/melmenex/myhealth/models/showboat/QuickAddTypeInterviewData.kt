/*
 * Describes a yes/no interview entry, with its question, answer labels, icon, title and id.
 */
package com.melmenex.myhealth.models.showboat

data class QuickAddTypeInterviewData(
    val iconBackgroundColor: String,
    val iconName: String,
    val id: String,
    val noLabel: String,
    val question: String,
    val title: String,
    val type: String,
    val yesLabel: String
)
