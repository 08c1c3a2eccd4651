/*
 * Holds a user's profile attributes; additionalIndividuals is the only var, so it alone can be
 * reassigned after construction.
 */
package com.melmenex.myhealth.models.user

import com.melmenex.myhealth.models.common.Named

/**
 * Every field has a default: strings are empty, emailVerified and enabled are true, lists are
 * empty and nullable fields are null. firstName, lastName and preferredName fulfil Named.
 */
data class User(
    val dateCreated: String = "",
    val dateLastModified: String = "",
    val lastModifiedTime: String = "",
    val email: String = "",
    val emailVerified: Boolean = true,
    val enabled: Boolean = true,
    override val firstName: String = "",
    override val lastName: String = "",
    val status: String = "",
    val locale: String = "",
    val localeExplicit: Boolean = false,
    val phone: String = "",
    val primaryIndividualId: String = "",
    val tz: String = "",
    val tzExplicit: Boolean = false,
    val organizationId: String = "",
    var additionalIndividuals: List<SharedIndividual>? = null,
    val organizationLogoUrl: String? = null,
    val organizations: List<Organization> = listOf(),
    val sharedWith: List<SharingInfo> = listOf(),
    override val preferredName: String? = null,
    val username: String = "",
    val multiOrganization: Boolean = false,
): Named {
}
