/*
 * Envelope that holds exactly one UserRecord under its data field.
 */
package com.melmenex.myhealth.models.user

data class UserResponse(
    val data: UserRecord
) {

}
