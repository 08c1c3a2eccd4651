/*
 * Carries an optional stop date for an action, null unless one is given.
 */
package com.melmenex.myhealth.models.caredb

data class ActionStopRequest(
    val date: String? = null
)
