/*
 * Attachment record with a required id; thumbnail and content type default to null.
 */
package com.melmenex.myhealth.models.caredb

data class Attachment(
    val id: String,
    val thumbnail: String? = null,
    val contentType: String? = null
)
