/*
 * Holds an access token plus a room name that defaults to an empty string.
 */
package com.melmenex.myhealth.models.messaging

class VideoChannelCredentials(val accessToken: String, val room: String = "")
