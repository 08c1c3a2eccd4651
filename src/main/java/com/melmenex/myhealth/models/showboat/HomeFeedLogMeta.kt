/*
 * Paging metadata for home feed log results, with an optional debugger.
 */
package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.common.PagingMetaBase

import com.google.gson.annotations.SerializedName

/**
 * Gson reads each paging property from a bracketed key such as "page[offset]"; the constructor
 * defaults are limit 100, offset 0 and total 0.
 */
data class HomeFeedLogMeta(
    val debugger: Debugger? = null,
    @SerializedName("page[limit]")
    override val pageLimit: Int = 100,
    @SerializedName("page[offset]")
    override val pageOffset: Int = 0,
    @SerializedName("page[total]")
    override val pageTotal: Int = 0
) : PagingMetaBase()
