package com.melmenex.myhealth.models.messaging

/**
 * A record of the messaging list; its "type" picks the subclass when parsed.
 */
open class CommunicationMessageRecord(val id: String, val type: String)
