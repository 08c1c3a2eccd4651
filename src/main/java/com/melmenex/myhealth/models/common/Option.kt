package com.melmenex.myhealth.models.common

/**
 * One choice of a server-provided option list: its label and the value sent back.
 */
data class Option(val name: String, val value: String)
