/*
 * Ties a filename and content type to a medication statement id; all are required.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementAttachmentPost(
    val contentType: String,
    val filename: String,
    val medicationStatementId: String
)
