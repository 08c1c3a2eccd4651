/*
 * Outer wrapper of a sharing request that places its payload under the data field.
 */
package com.melmenex.myhealth.models.sharing

data class SharingRequest(
    val data: SharingRequestData
)
