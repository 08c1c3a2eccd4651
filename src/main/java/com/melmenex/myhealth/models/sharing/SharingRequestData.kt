/*
 * Payload of a sharing request: its attributes plus a type tag that defaults to
 * shared-individuals.
 */
package com.melmenex.myhealth.models.sharing

data class SharingRequestData(
    val attributes: SharedRequestAttributes,
    val type: String = "shared-individuals"
)
