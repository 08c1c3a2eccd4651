/*
 * Declares the View and Presenter roles for a video call screen that can hold several
 * participants, built on Twilio Video types. Compared with VideoContract, the View is handed
 * VideoTrack objects to render, nullable photo URLs and a full ParticipantViewState list. It also
 * gains a text channel over a data track. Room events reach the Presenter with the Twilio
 * Participant they concern, so the presenter can keep per-participant state. Outgoing text goes
 * through View.sendMessageOnDataTrack, and incoming text arrives at
 * Presenter.dataTrackMessageReceived, which can pass it on to View.showMessage.
 */
package com.melmenex.myhealth.ui.video

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator
import com.twilio.video.Participant
import com.twilio.video.VideoTrack
import permissions.PermissionStatus

interface VideoContract2 {

    interface View :  InternalNameProvider, ErrorHandler, LoadingIndicator {

        fun getCameraPermission(): PermissionStatus
        fun getMicrophonePermission(): PermissionStatus

        fun requestCameraPermission(onResult:(PermissionStatus)->Unit)
        fun requestMicrophonePermission(onResult:(PermissionStatus)->Unit)
        fun requestCameraAndMicPermissions(onResult:(List<PermissionStatus>)->Unit)

        fun showCameraPermissionSettings()
        fun showMicrophonePermissionSettings()

        fun publishVideoTrack()
        fun publishAudioTrack()

        fun enableMyAudio()
        fun disableMyAudio()

        fun enableMyVideo()
        fun disableMyVideo()

        fun enableSpeakerMode()
        fun disableSpeakerMode()

        fun enableFlipCameraButton()
        fun disableFlipCameraButton()

        fun flipCamera()

        fun connectToRoom(roomName: String)
        fun disconnectFromRoom()

        fun showJoinedAppointment()
        fun hideJoinedAppointment()

        fun startTimer()
        fun stopTimer()

        fun showOwnVideoThumbnail()
        fun hideOwnVideoThumbnail()

        fun showControls()
        fun hideControls()

        fun setMuteButtonSelected(selected:Boolean)
        fun setNoVideoButtonSelected(selected:Boolean)
        fun setSpeakerButtonSelected(selected:Boolean)

        /**
         * The View receives the track to render directly, and the track is nullable, so the View
         * must cope with a show request that carries no track.
         */
        fun showParticipantVideo(videoTrack: VideoTrack?)
        fun hideParticipantVideo()

        fun showParticipantVideoOffScreen()
        fun hideParticipantVideoOffScreen()

        fun showParticipantMutedMessage(participantName: String)
        fun hideParticipantMutedMessage()

        fun setAppointmentName(appointmentName: String)
        fun setTopParticipantName(participantName: String)

        fun showTopSection()
        fun hideTopSection()

        fun showCallEndedScreen()
        fun hideCallEndedScreen()

        fun showCallEndedMessage()
        fun hideCallEndedMessage()

        fun setCallEndedParticipantName(participantName: String)
        /**
         * Photo URLs are nullable here, matching ParticipantViewState.photo, which
         * VideoParticipantListItemView treats as the fallback avatar when null or empty.
         */
        fun setCallEndedParticipantPhoto(url: String?)
        fun setCallEndedParticipantOrgName(orgName: String)

        fun setParticipantNoVideoName(participantName: String)
        fun setParticipantNoVideoPhoto(url: String?)
        fun setParticipantNoVideoOrgName(orgName: String)

        /**
         * A single Boolean toggle replaces the show and hide pair used elsewhere in this
         * interface.
         */
        fun showParticipantListButton(show: Boolean)

        /**
         * The whole list is passed on each update, and each entry is bound to a row through
         * VideoParticipantListItemView.setItem.
         */
        fun updateParticipantList(participants: List<ParticipantViewState>)
        fun showParticipantMuteIcon(show: Boolean)

        fun showMessage(message: String)

        /**
         * Sends outgoing text over the data track; the peers' messages come back through
         * Presenter.dataTrackMessageReceived.
         */
        fun sendMessageOnDataTrack(message: String)

        fun close()

        /**
         * Displays an error [message] to the user, with an optional [action].
         */
        fun showErrorMessage(message: String, action: (() -> Unit)? = null)

    }

    interface Presenter {
        fun attach(
            view: View,
            channelId: String,
            accessToken: String?,
            appointmentId: String?,
            shouldRunAutoConnectSequence: Boolean,
        )

        fun detach()

        /**
         * The local participant comes first; remoteParticipants may be empty.
         */
        fun connectedToRoom(
            localParticipant: Participant,
            remoteParticipants: List<Participant>
        )

        fun disconnectedFromRoom()

        fun microphonePermissionReceived()
        fun cameraPermissionReceived()

        fun muteClicked()
        fun stopVideoClicked()
        fun flipVideoClicked()
        fun hangUpClicked()
        fun speakerClicked()

        /**
         * muted is true when audio is off, the opposite sense from the isEnabled flag in
         * VideoContract.Presenter.participantAudioChanged, so logic shared between the two must
         * negate the flag.
         */
        fun participantAudioChanged(participant: Participant, muted: Boolean)
        /**
         * isSwitchedOff defaults to false, so a caller that passes only a track reports it as
         * switched on.
         */
        fun participantVideoChanged(participant: Participant, videoTrack: VideoTrack?, isSwitchedOff: Boolean = false)

        /**
         * showSnackMessage defaults to true, so a caller must pass false explicitly to suppress
         * the snack message for a join.
         */
        fun participantJoinedRoom(participant: Participant, showSnackMessage: Boolean = true)
        fun participantLeftRoom(participant: Participant)

        fun okayClicked()

        /**
         * The dominant speaker is nullable, so the presenter must handle there being no current
         * dominant speaker.
         */
        fun dominantSpeakerChanged(dominantSpeaker: Participant?)

        fun dataTrackMessageReceived(message: String)


    }

}
