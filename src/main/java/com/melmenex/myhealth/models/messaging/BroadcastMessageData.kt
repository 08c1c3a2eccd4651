/*
 * Carries the title and message text for a broadcast message body.
 */
package com.melmenex.myhealth.models.messaging

class BroadcastMessageData(val title: String, val message: String)
