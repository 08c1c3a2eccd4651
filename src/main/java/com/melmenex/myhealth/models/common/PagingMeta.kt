package com.melmenex.myhealth.models.common

import com.google.gson.annotations.SerializedName

/**
 * The names passed to SerializedName must stay equal to PagingMetaBase's PAGE_* constants.
 */
data class PagingMeta(
    @SerializedName("page[limit]")
    override val pageLimit: Int = 100,
    @SerializedName("page[offset]")
    override val pageOffset: Int = 0,
    @SerializedName("page[total]")
    override val pageTotal: Int = 0
): PagingMetaBase()
