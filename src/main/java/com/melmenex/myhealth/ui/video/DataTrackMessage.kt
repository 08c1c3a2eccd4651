/*
 * Models messages exchanged over a video data track and supplies the Gson instances that read and
 * write them. On reading, the message subclass is chosen from the message's "type" field, and the
 * nested Event subclass from that event's own "type" field.
 */
package com.melmenex.myhealth.ui.video

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory

/**
 * Represents a message sent or received over a data track
 */
sealed class DataTrackMessage {
    abstract val type: String
    abstract val senderParticipantId: String
    abstract val version: String
    abstract val timestamp: String

    companion object {
        const val EVENT = "event"

        // Runtime type adapter factory resolving subclasses by their "type" field
        private val dataTrackMessageFactory: RuntimeTypeAdapterFactory<DataTrackMessage> =
            RuntimeTypeAdapterFactory.of(DataTrackMessage::class.java, "type")
                .registerSubtype(DataTrackMessageEvent::class.java, EVENT)

        /**
         * Resolves nested Event payloads, mapping "audio-state" to AudioStateEvent.
         */
        private val dataTrackMessageEventFactory: RuntimeTypeAdapterFactory<Event> =
            RuntimeTypeAdapterFactory.of(Event::class.java, "type")
                .registerSubtype(AudioStateEvent::class.java, Event.AUDIO_STATE)

        /**
         * Field names map to dashed lowercase JSON keys, so senderParticipantId is read from
         * sender-participant-id.
         */
        val jsonDeserializer: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES)
            .registerTypeAdapterFactory(dataTrackMessageEventFactory)
            .registerTypeAdapterFactory(dataTrackMessageFactory)
            .create()

        /**
         * Registers no type factories, so the output carries each object's own type property.
         */
        val jsonSerializer: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES)
            .create()
    }
}
