package com.melmenex.myhealth.util

/**
 * Time stamps for readings sent to the server: now in the server's form and the device's zone id.
 */
interface DateTimeSource {
    val currentServerTime: String
    val timeZoneId: String
}
