/*
 * Carries a log message and its scope; the optional data body defaults to null.
 */
package com.melmenex.myhealth.models.showboat

import model.EmptyBody

data class DebuggerLog(
    val data : EmptyBody? = null,
    val message: String,
    val scope: String
)
