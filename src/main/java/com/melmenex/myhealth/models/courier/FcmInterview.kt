/*
 * Payload with title and body plus optional interview data holding a question.
 */
package com.melmenex.myhealth.models.courier

class FcmInterview(override val body: String, val data: NotificationDataInterview?, override val title: String) : Fcm()
