/*
 * The base type for data-track event payloads, which are told apart by their type string.
 */
package com.melmenex.myhealth.ui.video

sealed class Event {
    abstract val type: String

    companion object {
        const val AUDIO_STATE = "audio-state"
    }
}
