package com.melmenex.myhealth.models.showboat

/** A generic banner for handling any custom banner types */
class BannerUnknown(
    override val description: String = "",
    override val message: String = "",
    override val messages: Map<String, String> = mapOf(),
    override val name: String = "",
    override val organizationId: String = "",
    override val type: String = "",
) : Banner()
