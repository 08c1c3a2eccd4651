package com.melmenex.myhealth.models.courier

// Attachment of a messaging message
class PostMessagingAttachment (
    // message id
    val messageId: String,
    // content type
    val contentType: String,
    // filename
    val filename: String,
)
