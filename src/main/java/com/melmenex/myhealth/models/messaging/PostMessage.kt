/*
 * individualId, channelId and message text are required; draft is optional and null by default.
 */
package com.melmenex.myhealth.models.messaging

class PostMessage(val individualId: String, val channelId: String, val message: String, val draft: Boolean? = null)
