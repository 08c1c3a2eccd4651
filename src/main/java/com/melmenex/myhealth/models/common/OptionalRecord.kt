/*
 * Same shape as Record, but every field may be absent and defaults to null.
 */
package com.melmenex.myhealth.models.common

data class OptionalRecord<T>(
    val attributes: T? = null,
    val id: String? = null,
    val type: String? = null
) {
}
