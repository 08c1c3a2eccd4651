/*
 * Describes one message attachment; only thumbnail is optional, and contentSize stays a string.
 */
package com.melmenex.myhealth.models.messaging

class MessageAttachment (
    val id: String,
    val contentType: String,
    val contentSize: String,
    val thumbnail: String? = null,
    val filename: String
)
