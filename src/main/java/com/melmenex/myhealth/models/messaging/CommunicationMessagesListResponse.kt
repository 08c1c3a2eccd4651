/*
 * Wraps a list of communication message records under a data field.
 */
package com.melmenex.myhealth.models.messaging

class CommunicationMessagesListResponse(val data: List<CommunicationMessageRecord>)
