/*
 * Holds the audio state of each video participant, empty by default.
 */
package com.melmenex.myhealth.ui.video

data class AudioState(val videoParticipants: List<ParticipantState> = listOf())
