/*
 * Every field has a default, so an empty appointment has duration 0 and blank id and start.
 */
package com.melmenex.myhealth.models.messaging

class VideoAppointment(val duration: Int = 0, val id: String = "", val start: String = "")
