/*
 * Wraps a list of Record items of type T under a data field.
 */
package com.melmenex.myhealth.models.common

data class ListResponse<T>(public val data: List<Record<T>>)
