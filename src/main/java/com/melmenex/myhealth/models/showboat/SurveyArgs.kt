/*
 * Carries survey arguments: a name defaulting to empty and an optional profile id.
 */
package com.melmenex.myhealth.models.showboat

data class SurveyArgs(
    val name: String = "",
    val profileId: String? = null,
)
