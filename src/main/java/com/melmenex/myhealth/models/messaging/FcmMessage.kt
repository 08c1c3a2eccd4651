/*
 * Notification payload with body and title text and an optional category.
 */
package com.melmenex.myhealth.models.messaging

class FcmMessage(val body: String, val category: String?, val title: String)
