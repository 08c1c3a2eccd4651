/*
 * Data block carrying actionId, read from the JSON key "action-id".
 */
package com.melmenex.myhealth.models.courier

class NotificationDataAction(val actionId: String): NotificationData()
