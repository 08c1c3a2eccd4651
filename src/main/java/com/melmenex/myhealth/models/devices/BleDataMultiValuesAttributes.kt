/*
 * Has the same tags as BleDataAttributes, but carries one MultiValues object instead of an integer
 * list.
 */
package com.melmenex.myhealth.models.devices

data class BleDataMultiValuesAttributes(
    val characteristicId: String,
    val deviceName: String,
    val individualId: String,
    val tzOffsetMins: Int,
    val data: MultiValues
)
