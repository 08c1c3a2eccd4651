/*
 * Data block with no fields, also registered as a subtype in parseNotificationData.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataGeneric : NotificationData()
