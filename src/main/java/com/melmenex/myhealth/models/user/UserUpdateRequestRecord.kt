/*
 * Carries the id and changed attributes of a user update, with the type string defaulting to
 * "users".
 */
package com.melmenex.myhealth.models.user

data class UserUpdateRequestRecord (
        val id: String,
        val attributes: UserUpdateAttributes,
        val type: String = "users")
