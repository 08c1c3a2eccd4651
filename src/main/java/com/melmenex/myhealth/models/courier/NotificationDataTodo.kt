package com.melmenex.myhealth.models.courier

class NotificationDataTodo (
    // Todo item id
    val todoId: String

): NotificationData()
