/*
 * Payload with title and body plus optional NotificationDataVideo data.
 */
package com.melmenex.myhealth.models.courier

class FcmIncomingVideo(override val body: String, val data: NotificationDataVideo?, override val title: String) : Fcm()
