package com.melmenex.myhealth.models.common

import rc.c_2

/**
 * The names passed to c_2 must stay equal to PagingMetaBase's PAGE_* constants.
 */
data class PagingMeta(
    @c_2("page[limit]")
    override val pageLimit: Int = 100,
    @c_2("page[offset]")
    override val pageOffset: Int = 0,
    @c_2("page[total]")
    override val pageTotal: Int = 0
): PagingMetaBase()
