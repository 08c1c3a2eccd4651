/*
 * Communication totals as integers, plus the list of Sender entries.
 */
package com.melmenex.myhealth.models.communications

data class Summary(
    val messageSenders: List<Sender>,
    val messages: Int,
    val notifications: Int,
    val providerMessages: Int
)
