package com.melmenex.myhealth.models.integrator

import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.integrator.ltemaps.BodyTraceMap

/**
 * A representation of a kind of device as displayed to the user.
 *
 * @property type the type of devices
 * @property displayName the name of device shown to users
 * @property brand the brand of the device
 * @property devices a list of records of the type of device
 */
data class DisplayDevice(
        val brand: String,
        val devices: List<Record<BodyTraceMap>>? = null,
        val displayName: String,
        val oauth: OauthType? = null,
        val type: String)
