/*
 * With no arguments, a scope is unauthorized, with empty display and null name and timestamp.
 */
package com.melmenex.myhealth.models.integrator

data class OauthTypeScope (

	val name: String? = null,
	val authorized: Boolean =false,
	val display: String = "",
	val lastTimestamp: String? = null
)
