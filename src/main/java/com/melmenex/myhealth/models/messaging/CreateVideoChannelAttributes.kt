/*
 * Video channel attributes: organization and participants are required, and type defaults to
 * "direct".
 */
package com.melmenex.myhealth.models.messaging

data class CreateVideoChannelAttributes(
    val organizationId: String,
    val participants: List<String>,
    val type: String = "direct",
    val messagingChanneLId: String? = null
)
