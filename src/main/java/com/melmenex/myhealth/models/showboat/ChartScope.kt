/*
 * Pairs a scope name with its string value.
 */
package com.melmenex.myhealth.models.showboat

data class ChartScope(
    val name: String,
    val value: String
)
