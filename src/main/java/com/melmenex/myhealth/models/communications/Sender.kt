/*
 * One entry of Summary.messageSenders, pairing an individual id with its count.
 */
package com.melmenex.myhealth.models.communications

data class Sender(
    val individualId: String,
    val count: Int
)
