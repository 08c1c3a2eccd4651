/*
 * Data holder carrying a list of notifications kept as plain strings.
 */
package com.melmenex.myhealth.models.courier

data class CourierUser(val notifications: List<String>)
