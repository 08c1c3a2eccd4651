package com.melmenex.myhealth.models.courier

/**
 * createdAt and data have no defaults; every other field may be omitted when constructing.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal data class Notification(
    val acknowledged: Boolean = false,
    val createdAt: String,
    val data: FcmWrapper,
    val individualId: String? = null,
    val organizationId: String? = null,
    val userFirstName: String = "",
    val userId: String = "",
    val userLastName: String = ""
)
