/*
 * Holds a non-null list of ServiceDocument values, each wrapped in Record.
 */
package com.melmenex.myhealth.models.identity

import com.melmenex.myhealth.models.common.Record

data class LoginDocuments (
    val documents: List<Record<ServiceDocument>>
)
