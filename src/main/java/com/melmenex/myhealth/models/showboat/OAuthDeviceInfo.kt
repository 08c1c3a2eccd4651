/*
 * Status of a linked device or source; only name lacks a default, and hasOauth defaults to true.
 */
package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.integrator.OauthTypeErrorState

data class OAuthDeviceInfo(
    val errorState: OauthTypeErrorState? = null,
    val hasOauth: Boolean = true,
    val lastCollectionTime: String? = null,
    val lastDataTime: String? = null,
    val logoUrlPng: String? = null,
    val name: String)
