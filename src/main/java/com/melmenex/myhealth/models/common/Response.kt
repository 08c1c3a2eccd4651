/*
 * Holds exactly one Record of T under data.
 */
package com.melmenex.myhealth.models.common

data class Response<T>(
    val data: Record<T>
)
