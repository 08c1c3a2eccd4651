package com.melmenex.myhealth.models.showboat

/** A survey banner object used to display a call to action button to the user */
class BannerSurvey(
    val args: SurveyArgs,
    override val description: String = "",
    override val message: String = "",
    override val messages: Map<String, String> = mapOf(),
    override val name: String = "",
    override val organizationId: String = "",
    override val type: String = "",
) : Banner()
