/*
 * Holds an individual's address, contact, demographic and photo details. Every field is nullable
 * and defaults to null, so any subset can be given by name.
 */
package com.melmenex.myhealth.models.caredb

import com.melmenex.myhealth.models.common.Named

/**
 * The three name fields implement Named's properties as nullable constructor values.
 */
data class Individual(
    val addressCity: String? = null,
    val addressState: String? = null,
    val addressStreet: List<String>? = null,
    val addressZipcode: String? = null,
    val birthDate: String? = null,
    val contactEmail: String? = null,
    val contactPhoneHome: String? = null,
    val contactPhoneMobile: String? = null,
    val gender: String? = null,
    override val firstName: String? = null,
    override val lastName: String? = null,
    val maritalStatus: String? = null,
    val photo: String? = null,
    val photoLink: String? = null,
    override val preferredName: String? = null
) : Named
