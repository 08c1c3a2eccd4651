package com.melmenex.myhealth.ui.video

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import yc.a_2

/**
 * Represents a message sent or received over a data track
 */
sealed class DataTrackMessage {
    abstract val type: String
    abstract val senderParticipantId: String
    abstract val version: String
    abstract val timestamp: String

    companion object {
        // Runtime type adapter factory resolving subclasses by their "type" field
        private val dataTrackMessageFactory: a_2<DataTrackMessage> =
            a_2.e(DataTrackMessage::class.java, "type")
                .f(DataTrackMessageEvent::class.java, EVENT)

        private val dataTrackMessageEventFactory: a_2<Event> =
            a_2.e(Event::class.java, "type")
                .f(AudioStateEvent::class.java, Event.AUDIO_STATE)

        /**
         * Both factories are needed: the nested Event in DataTrackMessageEvent.data resolves to
         * its subclass by its own "type" field.
         */
        val jsonDeserializer: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES)
            .registerTypeAdapterFactory(dataTrackMessageEventFactory)
            .registerTypeAdapterFactory(dataTrackMessageFactory)
            .create()

        /**
         * Uses the same dashed naming as the deserializer, e.g. senderParticipantId becomes
         * sender-participant-id.
         */
        val jsonSerializer: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES)
            .create()

        const val EVENT = "event"
    }
}
