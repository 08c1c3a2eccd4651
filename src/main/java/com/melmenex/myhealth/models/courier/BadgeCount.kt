/*
 * A count paired with a type label, defaulting to zero and "appointment" when unset.
 */
package com.melmenex.myhealth.models.courier

data class BadgeCount(
    val count: Int = 0,
    val type: String = "appointment"
)
