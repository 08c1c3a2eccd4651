/*
 * Groups display names, Android and iOS app links for two apps, a default organization code, a
 * subdomain and a support email into one value; every field is required and non-null.
 */
package com.melmenex.myhealth.models.showboat

data class CompanyInfo(
    val appDisplayName: String,
    val appUrlAndroid: String,
    val appUrlIos: String,
    val careAppDisplayName: String,
    val careAppUrlAndroid: String,
    val careAppUrlIos: String,
    val defaultOrganizationCode: String,
    val displayName: String,
    val name: String,
    val subdomain: String,
    val supportEmail: String
)
