/*
 * Pairs channel attributes with a type that defaults to "messaging-channels".
 */
package com.melmenex.myhealth.models.messaging

data class CreateMessagingChannel(
    var attributes: CreateMessagingChannelAttributes,
    var type: String = "messaging-channels"
)
