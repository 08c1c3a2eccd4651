/*
 * Wraps a single individualId string in its own acknowledgement request type.
 */
package com.melmenex.myhealth.models.messaging

class MessageAckRequest(val individualId: String)
