/*
 * Holds an organization's names; logoUrl is nullable, so readers must handle it being absent.
 */
package com.melmenex.myhealth.models.identity

data class OrganizationInfo( val name:String, val displayName: String, val logoUrl: String?)
