/*
 * Device, locale, organisation and user fields, where individualId, org and userId may be null.
 */
package com.melmenex.myhealth.models.analytics

interface EventDetailsProvider {
    val deviceModel: String
    val individualId: String?
    val locale: String
    val org: String?
    val osVersion: String
    val userId: String?

}
