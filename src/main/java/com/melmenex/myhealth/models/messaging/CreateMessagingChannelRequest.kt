/*
 * Outermost wrapper that nests the messaging channel under a data field.
 */
package com.melmenex.myhealth.models.messaging

data class CreateMessagingChannelRequest(
    var data: CreateMessagingChannel
)
