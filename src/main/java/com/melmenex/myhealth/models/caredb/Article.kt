/*
 * Holds article metadata with a default for every field, so it can be built with no arguments;
 * only tags, contentType and individualViews may be null.
 */
package com.melmenex.myhealth.models.caredb

data class Article(
    val description: String = "",
    val organizationId: String = "",
    val photo: String = "",
    val photoType: String = "",
    val selectedVersion: String = "",
    val contentUrl: String = "",
    val createdAt: String = "",
    val tags: List<String>? = null,
    val title: String = "",
    val views: Int = 0,
    val contentType: String? = null,
    val individualViews: Int? = null
)
