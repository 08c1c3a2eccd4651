/*
 * Request pairing an individual id with a list of navigation item name strings.
 */
package com.melmenex.myhealth.models.showboat

data class MobileNavigationRequest(
    val individualId: String,
    val mobileNavItems: List<String>
)
