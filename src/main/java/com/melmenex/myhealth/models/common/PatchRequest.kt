/*
 * Sends one complete record, id included, as the body under data.
 */
package com.melmenex.myhealth.models.common

data class PatchRequest<T>(
    val data: Record<T>
)
