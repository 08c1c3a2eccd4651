/*
 * Pairs a required file type string with a required URL string.
 */
package com.melmenex.myhealth.models.integrator

data class OauthTypeImageUrl (

	val fileType:String,
	val url:String
)
