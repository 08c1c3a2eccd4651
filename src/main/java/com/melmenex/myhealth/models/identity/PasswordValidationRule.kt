/*
 * Pairs a regex pattern string with the message that goes with it.
 */
package com.melmenex.myhealth.models.identity

data class PasswordValidationRule(val message: String, val regex: String)
