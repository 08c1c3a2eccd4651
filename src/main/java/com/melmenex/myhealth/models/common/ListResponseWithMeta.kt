/*
 * Pairs a list of records of T with a metadata object of caller-chosen type M.
 */
package com.melmenex.myhealth.models.common

data class ListResponseWithMeta<T, M>(
    val data: List<Record<T>>,
    val meta: M
)
