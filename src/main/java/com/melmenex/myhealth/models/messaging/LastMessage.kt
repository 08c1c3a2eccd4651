/*
 * Summary of one message: its id, posted time and possibly null text.
 */
package com.melmenex.myhealth.models.messaging

class LastMessage(
    val id: String,
    val message: String?,
    val postedTime: String
)
