/*
 * Pairs a participant id with that participant's audio state string.
 */
package com.melmenex.myhealth.ui.video

data class ParticipantState(val id: String, val audioState: String)
