/*
 * Pairs a User's attributes with its id and record type.
 */
package com.melmenex.myhealth.models.user

data class UserRecord(
    val id: String,
    val attributes: User,
    val type: String = "users",
) {
}
