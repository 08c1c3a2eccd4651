package com.melmenex.myhealth.models.showboat

/** A call to action banner carrying upgrade arguments for its action button. */
class BannerUpgrade(
    val args: UpgradeArgs,
    override val description: String = "",
    override val message: String = "",
    override val messages: Map<String, String> = mapOf(),
    override val name: String = "",
    override val organizationId: String = "",
    override val type: String = "",
) : Banner()
