/*
 * One resource in a response, with its id, type and attributes.
 */
package com.melmenex.myhealth.models

data class Data(
    val attributes: Attributes,
    val id: String,
    val type: String
)
