/*
 * Wraps the update payload, a UserUpdateRequestRecord, under a data field.
 */
package com.melmenex.myhealth.models.user

data class UserUpdateRequest(
    val data: UserUpdateRequestRecord
) {
}
