/*
 * Pairs the record id and type, passed to CommunicationMessageRecord, with Multicast attributes.
 */
package com.melmenex.myhealth.models.messaging

class MulticastRecord(id: String, type: String, val attributes: Multicast) : CommunicationMessageRecord(id, type)
