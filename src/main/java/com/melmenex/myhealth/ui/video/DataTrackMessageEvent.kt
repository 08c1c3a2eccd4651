/*
 * A data-track message whose payload is an Event; its header fields default to empty strings.
 */
package com.melmenex.myhealth.ui.video

class DataTrackMessageEvent(
    val data: Event,
    override val senderParticipantId: String = "",
    override val timestamp: String = "",
    override val type: String = "",
    override val version: String = ""
) : DataTrackMessage()
