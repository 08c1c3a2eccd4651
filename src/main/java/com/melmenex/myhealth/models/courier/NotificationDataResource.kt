/*
 * Resource payload that carries a single url String as NotificationData.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataResource (
    // Url
    val url: String

): NotificationData()
