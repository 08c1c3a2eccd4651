/*
 * Wraps one OrganizationInfo as its only property.
 */
package com.melmenex.myhealth.models.identity

data class OrganizationCodeInfo(val organization: OrganizationInfo)
