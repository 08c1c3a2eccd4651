/*
 * Holds the fields for creating an account; only password and serviceDocumentAgreements have no
 * default, and every other field defaults to null.
 */
package com.melmenex.myhealth.models.identity

/**
 * gender, autoConfirm and referralCode are val, so they cannot change after construction.
 */
data class CreateAccountRequest(
    var firstName: String? = null,
    var lastName: String? = null,
    var birthDate: String? = null,
    var password: String,
    var serviceDocumentAgreements: List<String>,

    var username: String? = null,
    val gender: String? = null,
    var locale: String? = null,
    val autoConfirm: Boolean? = null,
    var organizationCode: String? = null,
    var preferredName: String? = null,
    var contactPhoneMobile: String? = null,
    val referralCode: String? = null
)
