package com.melmenex.myhealth.models.courier

/**
 * Holds only a flag; no notification id travels with this request.
 */
internal data class AckRequest(
    val ackPrevious: Boolean
)
