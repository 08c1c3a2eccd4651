/*
 * Holds a question set's name, description, organization id and creation details.
 */
package com.melmenex.myhealth.models.surveys

data class SurveyQuestionSetAttributes(
    val createdAt: String,
    val createdBy: String,
    val description: String,
    val name: String,
    val organizationId: String
)
