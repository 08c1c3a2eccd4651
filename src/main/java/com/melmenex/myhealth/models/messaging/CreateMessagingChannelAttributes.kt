/*
 * Holds attributes for a new messaging channel. Every field is optional and defaults to null.
 */
package com.melmenex.myhealth.models.messaging

data class CreateMessagingChannelAttributes(
    val floating: Boolean? = null,
    val individualGroupId: String? = null,
    val individualIds: List<String>? = null,
    val label: String? = null,
    val name: String? = null,
    val subscriptionType: String? = null
)
