/*
 * Holds only a list of series strings, typed as a mutable ArrayList rather than a read-only List.
 */
package com.melmenex.myhealth.models.devices

data class BleDataResponse(
    val series: ArrayList<String>
)
