/*
 * Payload with title and body whose optional data carries an action identifier.
 */
package com.melmenex.myhealth.models.courier

class FcmAction(override val body: String, val data: NotificationDataAction?, override val title: String) : Fcm()
