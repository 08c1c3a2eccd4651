/*
 * Pairs a plain list of T, without Record wrappers, with metadata of type M.
 */
package com.melmenex.myhealth.models.common

data class RawListResponseWithMeta<T, M>(
    val data: List<T>,
    val meta: M
)
