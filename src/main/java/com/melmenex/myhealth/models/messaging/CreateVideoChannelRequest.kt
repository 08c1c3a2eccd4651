/*
 * Outermost wrapper that nests video channel data under a data field.
 */
package com.melmenex.myhealth.models.messaging

data class CreateVideoChannelRequest(
    var data: CreateVideoChannelData
)
