package com.melmenex.myhealth.models.surveys

import serialization.SerializedKey

/**
 * Paging values are read from bracketed keys such as page[limit] via SerializedKey.
 */
data class SurveyMeta(
    @SerializedKey("page[limit]")
    val pageLimit: Int,
    @SerializedKey("page[offset]")
    val pageOffset: Int,
    @SerializedKey("page[total]")
    val pageTotal: Int
)
