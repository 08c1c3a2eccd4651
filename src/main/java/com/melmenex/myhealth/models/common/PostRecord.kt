/*
 * Holds a type and attributes with no id; PostRequest wraps this shape.
 */
package com.melmenex.myhealth.models.common

data class PostRecord<out T>(
    val type: String,
    val attributes: T
)
