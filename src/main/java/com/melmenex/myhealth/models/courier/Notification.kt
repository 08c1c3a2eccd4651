/*
 * Defines the notification record and the Gson helpers that turn JSON text into typed notification
 * objects. Two runtime type adapter factories pick a concrete class from a discriminator field:
 * "category" for Fcm payloads and "fcm-channel" for NotificationData blocks. Every Gson instance
 * here uses lower-case dash-separated field names, so a Kotlin property like carePlanId matches
 * the JSON key "care-plan-id". Some data blocks store nested JSON as a string, and the extension
 * helpers decode that string in a second pass, logging any failure and returning null instead of
 * throwing.
 */
package com.melmenex.myhealth.models.courier

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import logging.Logger

/**
 * Notification record whose data wrapper holds the polymorphic Fcm payload; only createdAt and
 * data lack defaults.
 */
@Suppress("MemberVisibilityCanBePrivate")
data class Notification(
    val acknowledged: Boolean = false,
    val createdAt: String,
    val data: FcmWrapper,
    val individualId: String? = null,
    val organizationId: String? = null,
    val userFirstName: String = "",
    val userId: String = "",
    val userLastName: String = ""
)

// Maps the "category" field to the matching Fcm subtype
fun buildFcmAdapterFactory(): RuntimeTypeAdapterFactory<Fcm> {
    /**
     * The factory reads the "category" field to choose the subtype when reading and writes it back
     * when writing; a category value with no registered label makes Gson throw a
     * JsonParseException.
     */
    return RuntimeTypeAdapterFactory.of(Fcm::class.java, "category")
        .registerSubtype(FcmAction::class.java, "action")
        .registerSubtype(FcmActionReminder::class.java, "actionReminder")
        .registerSubtype(FcmCarePlan::class.java, "carePlan")
        .registerSubtype(FcmContent::class.java, "content")
        .registerSubtype(FcmInterview::class.java, "interview")
        .registerSubtype(FcmMessaging::class.java, "messaging")
        .registerSubtype(FcmMessagingUpdate::class.java, "messaging-update")
        .registerSubtype(FcmOrgAppointment::class.java, "orgAppointment")
        .registerSubtype(FcmResource::class.java, "resource")
        .registerSubtype(FcmTodo::class.java, "todo")
        .registerSubtype(FcmIncomingVideo::class.java, "incomingVideo")
        .registerSubtype(FcmVideoAppointment::class.java, "videoAppointment")
        .registerSubtype(FcmGeneric::class.java, "")
}

// Helper method to parse question as NotificationDataInterviewQuestion
fun NotificationDataInterview.getParsedQuestion (): NotificationDataInterviewQuestion? {
    // A fresh Gson is built on every call; question is itself JSON text, so it is decoded
    // separately, with a key such as "some-field" filling a property someField.
    val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create()

    return try {
        gson.fromJson(this.question, NotificationDataInterviewQuestion::class.java)
    } catch (ex: Exception) {
        // Any parse error is logged and turned into null, so callers never get an exception from
        // this helper.
        Logger.error(ex)
        null
    }
}

// Helper method to parse schedulers as NotificationDataMedicationScheduler
fun NotificationDataMedicationReminder.getParsedSchedulers (): List<NotificationDataMedicationScheduler>? {
    // Same second-pass decoding as getParsedQuestion, but schedulers holds a JSON array, so it is
    // decoded into an array first.
    val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create()

    val notificationDataMedicationSchedulers = try {
        gson.fromJson(this.schedulers, Array<NotificationDataMedicationScheduler>::class.java)
    } catch (ex: Exception) {
        Logger.error(ex)
        null
    }
    // A null array, from a failed parse or a JSON null, stays null instead of becoming an empty
    // list.
    return notificationDataMedicationSchedulers?.let { it.toList() }
}

// Helper method to parse values as NotificationDataBadgeValue
fun NotificationDataBadgeCountUpdate.getParsedValues (): List<NotificationDataBadgeValue>? {
    val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create()

    val badgeValues = try {
        gson.fromJson(this.values, Array<NotificationDataBadgeValue>::class.java)
    } catch (ex: Exception) {
        Logger.error(ex)
        null
    }
    // An empty array [] yields an empty list, while a parse failure yields null, so callers can
    // tell them apart.
    return badgeValues?.let { it.toList() }
}

/**
 * Turns a raw JSON string into the concrete NotificationData subtype named by its "fcm-channel"
 * field, or returns null when parsing fails.
 */
fun parseNotificationData (jsonString: String): NotificationData? {
    // The factory is rebuilt on each call; the "fcm-channel" key is matched literally, because the
    // naming policy renames class fields, not this type label.
    val fcmAdapterFactory = RuntimeTypeAdapterFactory.of(NotificationData::class.java, "fcm-channel")
        .registerSubtype(NotificationDataAction::class.java, "action")
        .registerSubtype(NotificationDataActionReminder::class.java, "actionReminder")
        .registerSubtype(NotificationDataBadgeCountUpdate::class.java, "badgeCountUpdate")
        .registerSubtype(NotificationDataCarePlan::class.java, "carePlan")
        .registerSubtype(NotificationDataContent::class.java, "content")
        .registerSubtype(NotificationDataInterview::class.java, "interview")
        .registerSubtype(NotificationDataMedicationReminder::class.java, "medicationReminder")
        .registerSubtype(NotificationDataMessaging::class.java, "messaging")
        .registerSubtype(NotificationDataMessagingUpdate::class.java, "messaging-update")
        .registerSubtype(NotificationDataOrgAppointment::class.java, "orgAppointment")
        .registerSubtype(NotificationDataResource::class.java, "resource")
        .registerSubtype(NotificationDataTodo::class.java, "todo")
        .registerSubtype(NotificationDataVideo::class.java, "incomingVideo")
        .registerSubtype(NotificationDataVideoAppointment::class.java, "videoAppointment")
        .registerSubtype(NotificationDataGeneric::class.java, "");

    // Example: {"fcm-channel":"content","article-id":"42"} yields a NotificationDataContent whose
    // articleId is "42".
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).registerTypeAdapterFactory(fcmAdapterFactory).create()

    return try {
        gson.fromJson(jsonString, NotificationData::class.java)
    } catch (ex: Throwable) {
        Logger.error(ex)
        null
    }
}
