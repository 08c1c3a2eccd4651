/*
 * Data holder with a single ackPrevious flag; equality and copy come from being a data class.
 */
package com.melmenex.myhealth.models.courier

data class AckRequest(
    val ackPrevious: Boolean
)
