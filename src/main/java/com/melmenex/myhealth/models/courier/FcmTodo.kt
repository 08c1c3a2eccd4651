package com.melmenex.myhealth.models.courier

/**
 * data is nullable, so title and body may be all there is.
 */
class FcmTodo(override val body: String, val data: NotificationDataTodo?, override val title: String) : Fcm()
