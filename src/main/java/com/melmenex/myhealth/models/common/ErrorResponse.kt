/*
 * Groups a list of Error entries under an errors field.
 */
package com.melmenex.myhealth.models.common

data class ErrorResponse(public val errors: List<Error>)
