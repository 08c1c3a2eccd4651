/*
 * Pairs a record list with paging metadata that defaults to limit 100, offset 0 and total 0 when
 * none is given.
 */
package com.melmenex.myhealth.models.common

data class PagedResponse<T>(
    val data: List<Record<T>>,
    val meta: PagingMeta = PagingMeta()
)
