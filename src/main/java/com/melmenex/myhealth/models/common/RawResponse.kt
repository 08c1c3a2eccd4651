/*
 * Holds a single value of T directly under data, with no Record wrapper.
 */
package com.melmenex.myhealth.models.common

data class RawResponse<T>(
    val data: T
)
