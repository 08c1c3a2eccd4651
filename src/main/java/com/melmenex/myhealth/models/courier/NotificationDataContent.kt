/*
 * Data block naming one article through articleId, read from the key "article-id".
 */
package com.melmenex.myhealth.models.courier

class NotificationDataContent(val articleId: String) : NotificationData()
