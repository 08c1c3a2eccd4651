package com.melmenex.myhealth.models.common

abstract class PagingMetaBase {
    abstract val pageLimit: Int
    abstract val pageOffset: Int
    abstract val pageTotal: Int

    companion object {
        /**
         * Keep these keys identical to the SerializedName names used in PagingMeta.
         */
        const val PAGE_LIMIT = "page[limit]"
        const val PAGE_OFFSET = "page[offset]"
        const val PAGE_TOTAL = "page[total]"
    }
}
