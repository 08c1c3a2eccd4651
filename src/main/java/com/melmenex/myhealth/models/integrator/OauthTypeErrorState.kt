/*
 * Holds an error as required code, display and timestamp strings.
 */
package com.melmenex.myhealth.models.integrator

data class OauthTypeErrorState (

	val code:String,
	val display:String,
	val timestamp:String
)
