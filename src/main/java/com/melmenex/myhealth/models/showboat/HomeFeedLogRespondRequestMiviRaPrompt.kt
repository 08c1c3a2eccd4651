/*
 * Respond payload that holds a single value, which defaults to "not-now".
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedLogRespondRequestMiviRaPrompt(
    val value: String = "not-now"
) : HomeFeedLogRespondRequest()
