/*
 * Holds the updatable user fields, each null unless the caller sets it.
 */
package com.melmenex.myhealth.models.user

data class UserUpdateAttributes(
    val firstName: String? = null,
    val lastName: String? = null,
    val locale: String? = null,
    val phone: String? = null,
    val tz: String? = null,
) {
}
