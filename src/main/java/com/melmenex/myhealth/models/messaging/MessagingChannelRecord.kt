/*
 * Pairs the record id and type, passed to CommunicationMessageRecord, with MessagingChannel
 * attributes.
 */
package com.melmenex.myhealth.models.messaging

class MessagingChannelRecord(id: String, type: String, val attributes: MessagingChannel) :
    CommunicationMessageRecord(id, type)
