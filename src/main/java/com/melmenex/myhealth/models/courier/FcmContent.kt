/*
 * Payload whose optional data points to one article by its id.
 */
package com.melmenex.myhealth.models.courier

class FcmContent(override val body: String, val data: NotificationDataContent?, override val title: String) : Fcm()
