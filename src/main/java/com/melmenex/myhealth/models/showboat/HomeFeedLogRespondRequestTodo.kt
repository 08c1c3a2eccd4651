/*
 * Respond payload that holds a single value, which defaults to "done".
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedLogRespondRequestTodo(
    val value: String = "done"
) : HomeFeedLogRespondRequest()
