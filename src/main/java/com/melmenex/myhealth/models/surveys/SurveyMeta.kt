package com.melmenex.myhealth.models.surveys

import com.google.gson.annotations.SerializedName

/**
 * Paging values are read from bracketed keys such as page[limit] via SerializedName.
 */
data class SurveyMeta(
    @SerializedName("page[limit]")
    val pageLimit: Int,
    @SerializedName("page[offset]")
    val pageOffset: Int,
    @SerializedName("page[total]")
    val pageTotal: Int
)
