/*
 * Identifies the account by username alone and carries no email or token.
 */
package com.melmenex.myhealth.models.identity

data class ResendVerifyEmailRequest(val username: String)
