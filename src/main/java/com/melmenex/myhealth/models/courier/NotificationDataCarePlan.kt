/*
 * Care plan data block whose two fields default to empty strings when absent.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataCarePlan(
    val carePlanId: String = "",
    val carePlanTitle: String = "",
) : NotificationData()
