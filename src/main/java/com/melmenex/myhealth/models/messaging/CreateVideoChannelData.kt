/*
 * Pairs video channel attributes with a type that defaults to "video-channels".
 */
package com.melmenex.myhealth.models.messaging

data class CreateVideoChannelData(
    var attributes: CreateVideoChannelAttributes,
    var type: String = "video-channels"
)
