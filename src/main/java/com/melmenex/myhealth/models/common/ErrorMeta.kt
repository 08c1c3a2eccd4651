/*
 * Holds an optional id for an Error's meta field.
 */
package com.melmenex.myhealth.models.common

data class ErrorMeta(public val id: String?)
