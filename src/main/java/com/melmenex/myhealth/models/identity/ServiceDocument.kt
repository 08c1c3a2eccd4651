/*
 * Holds document metadata, an Organization reference and Translations; every field is nullable and
 * defaults to null.
 */
package com.melmenex.myhealth.models.identity

data class ServiceDocument(
    val createdTime: String? = null,
    val htmlLink: String? = null,
    val organization: Organization? = null,
    val title: String? = null,
    val translations: List<Translation>? = null,
    val type: String? = null,
    val version: String? = null
)
