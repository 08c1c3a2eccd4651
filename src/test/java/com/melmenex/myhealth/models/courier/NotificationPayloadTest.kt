/*
 * Checks parseNotificationData on raw push-data JSON: the fcm-channel value picks which
 * NotificationData subtype is built, and the other dashed keys fill its fields. Some fields arrive
 * as JSON text inside a string and are only parsed when their getParsed method is called.
 */
package com.melmenex.myhealth.models.courier

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationPayloadTest {

    @Test
    fun channelPicksTheSubtypeAndDashedKeysFillItsFields() {
        val data = parseNotificationData(
            """{"fcm-channel":"videoAppointment","appointment-id":"a1","channel-id":"c1","participant-id":"p1"}"""
        ) as NotificationDataVideoAppointment
        // appointment-id, channel-id and participant-id fill the camel-case properties.
        assertEquals(listOf("a1", "c1", "p1"), listOf(data.appointmentId, data.channelId, data.participantId))
    }

    @Test
    fun emptyChannelIsGenericAndUnknownOrMissingChannelIsNull() {
        // An empty channel gives the generic type, while an unknown channel or a missing
        // fcm-channel key gives null rather than the generic type.
        assertTrue(parseNotificationData("""{"fcm-channel":""}""") is NotificationDataGeneric)
        assertNull(parseNotificationData("""{"fcm-channel":"no-such-channel"}"""))
        assertNull(parseNotificationData("""{"title":"x"}"""))
    }

    @Test
    fun embeddedJsonStringsAreParsedAndMalformedOnesGiveNull() {
        val reminder = parseNotificationData(
            """{"fcm-channel":"medicationReminder","schedulers":"[{\"id\":\"s1\"},{\"id\":\"s2\"}]"}"""
        ) as NotificationDataMedicationReminder
        assertEquals(listOf("s1", "s2"), reminder.getParsedSchedulers()!!.map { it.id })
        // The constructor takes the schedulers text directly; text that is not JSON makes
        // getParsedSchedulers return null instead of throwing.
        assertNull(NotificationDataMedicationReminder("not json").getParsedSchedulers())

        val interview = parseNotificationData(
            """{"fcm-channel":"interview","interview-id":"i1","question":"{\"id\":\"q7\"}","blocking":true}"""
        ) as NotificationDataInterview
        assertEquals(NotificationDataInterviewQuestion("q7"), interview.getParsedQuestion())
        // blocking arrives as a real JSON boolean, not as a string.
        assertTrue(interview.blocking)

        val badges = parseNotificationData(
            """{"fcm-channel":"badgeCountUpdate","values":"[{\"count\":3,\"type\":\"messaging\"}]"}"""
        ) as NotificationDataBadgeCountUpdate
        // The values text parses into count and type pairs.
        assertEquals(listOf(NotificationDataBadgeValue(3, "messaging")), badges.getParsedValues())
    }
}
