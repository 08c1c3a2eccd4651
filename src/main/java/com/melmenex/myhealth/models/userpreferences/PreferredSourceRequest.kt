/*
 * Same fields as PreferredSource, plus the id of the individual it applies to.
 */
package com.melmenex.myhealth.models.userpreferences

data class PreferredSourceRequest (
        val chartType: String,
        val individualId: String,
        val source: String
)
