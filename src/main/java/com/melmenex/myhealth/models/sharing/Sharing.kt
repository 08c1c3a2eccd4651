/*
 * Defines the organization and user type tags and a helper that builds a complete sharing request.
 */
package com.melmenex.myhealth.models.sharing

const val ORG_TYPE = "organization"
const val USER_TYPE = "user"

/**
 * Nests the id and email in attributes, then data, then request, keeping the read_write and
 * shared-individuals defaults.
 */
fun getSharingRequest(individualId: String, sharedEmail: String)
    = SharingRequest(SharingRequestData(SharedRequestAttributes(individualId, sharedEmail)))
