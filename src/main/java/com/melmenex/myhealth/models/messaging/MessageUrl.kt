/*
 * Wraps a single url string in its own type for messaging.
 */
package com.melmenex.myhealth.models.messaging

class MessageUrl(val url: String)
