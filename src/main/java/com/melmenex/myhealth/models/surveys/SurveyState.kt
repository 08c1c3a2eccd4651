/*
 * Lists the survey states, each paired with its lowercase string key.
 */
package com.melmenex.myhealth.models.surveys

enum class SurveyState(val key: String) {
    CREATED("created"),
    RUNNING("running"),
    STOPPED("stopped")
}
