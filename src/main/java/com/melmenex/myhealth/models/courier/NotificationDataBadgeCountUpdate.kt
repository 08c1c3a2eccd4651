/*
 * Data block whose values string holds JSON badge entries, decoded by getParsedValues.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataBadgeCountUpdate(val values: String) : NotificationData()
