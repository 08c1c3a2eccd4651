/*
 * Attachment metadata; fields default to empty strings, thumbnail to null.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementAttachment(
    val contentSize: String = "",
    val contentType: String = "",
    val filename: String = "",
    val id: String = "",
    val thumbnail: String? = null
)
