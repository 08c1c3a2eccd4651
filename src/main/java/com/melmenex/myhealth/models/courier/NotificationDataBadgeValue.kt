/*
 * One decoded badge entry, pairing a count with the type it counts.
 */
package com.melmenex.myhealth.models.courier

data class NotificationDataBadgeValue(
    val count: Int,
    val type: String
)
