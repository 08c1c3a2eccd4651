/*
 * Check-in payload whose only field, source, defaults to "android" unless overridden.
 */
package com.melmenex.myhealth.models.identity

data class UserCheckin(
        val source: String = "android"
)
