/*
 * Wraps only an organization id, the form ServiceDocument uses to reference an organization.
 */
package com.melmenex.myhealth.models.identity

data class Organization(val id: String)
