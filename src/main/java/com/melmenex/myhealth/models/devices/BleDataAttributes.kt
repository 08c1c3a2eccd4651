/*
 * One characteristic's raw integer values, tagged with device name, individual and timezone offset
 * in minutes.
 */
package com.melmenex.myhealth.models.devices

data class BleDataAttributes(
    val characteristicId: String,
    val deviceName: String,
    val individualId: String,
    val tzOffsetMins: Int,
    val data: List<Int>
)
