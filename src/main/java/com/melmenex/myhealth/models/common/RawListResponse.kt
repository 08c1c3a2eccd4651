/*
 * Holds a plain list of T under data, with no Record wrapper.
 */
package com.melmenex.myhealth.models.common

data class RawListResponse<T>(
    val data: List<T>
)
