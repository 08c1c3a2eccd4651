/*
 * Carries the old and new passwords; maintainActiveSessions is false unless set.
 */
package com.melmenex.myhealth.models.user

data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String,
    val maintainActiveSessions: Boolean = false
)
