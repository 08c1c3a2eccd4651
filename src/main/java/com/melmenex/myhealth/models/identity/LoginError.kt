/*
 * One error entry with required status, detail and code strings; meta may be null.
 */
package com.melmenex.myhealth.models.identity

data class LoginError(
    val status: String,
    val detail: String,
    val code: String,
    val meta: LoginDocuments?
)
