/*
 * Describes an individual by id and birth date, overriding the name properties of Named; the logo
 * URL and preferredName may be null.
 */
package com.melmenex.myhealth.models.user

import com.melmenex.myhealth.models.common.Named

data class SharedIndividual(
    override val firstName: String,
    override val lastName: String,
    val id: String,
    val birthDate: String,
    val organizationLogoUrl: String? = null,
    override val preferredName: String? = null
) : Named
