/*
 * Payload whose optional data names a care plan by its id and title.
 */
package com.melmenex.myhealth.models.courier

class FcmCarePlan(override val body: String, val data: NotificationDataCarePlan?, override val title: String) : Fcm()
