/*
 * Wraps a set of preference attributes with the record's id and type.
 */
package com.melmenex.myhealth.models.userpreferences

data class Data (
        val attributes: Attributes,
        val id: String,
        val type: String
)
