/*
 * Declares the paired roles of a video call screen split into a passive View and a Presenter. The
 * View exposes commands for permissions, local track publishing and toggling, room connection and
 * each piece of call UI. The Presenter receives attach and detach, room connect and disconnect
 * callbacks, permission results and button clicks. Control runs in a loop: the screen forwards
 * events to the Presenter, which decides the outcome and calls back into View. The
 * remote-participant callbacks carry only a flag and no participant, so this contract tracks the
 * remote side as a single participant.
 */
package com.melmenex.myhealth.ui.video

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator
import permissions.PermissionStatus

interface VideoContract {

    interface View :  InternalNameProvider, ErrorHandler, LoadingIndicator {

        /**
         * Synchronous reads of the current permission state, unlike the request methods below,
         * which answer later through a callback.
         */
        fun getCameraPermission(): PermissionStatus
        fun getMicrophonePermission(): PermissionStatus

        fun requestCameraPermission(onResult:(PermissionStatus)->Unit)
        fun requestMicrophonePermission(onResult:(PermissionStatus)->Unit)
        /**
         * The combined request reports a list rather than named camera and microphone results, so
         * the receiver must tell the entries apart itself.
         */
        fun requestCameraAndMicPermissions(onResult:(List<PermissionStatus>)->Unit)

        fun showCameraPermissionSettings()
        fun showMicrophonePermissionSettings()


        /**
         * Publishing a track and turning it on or off are separate commands, so whether a track is
         * in the room and whether it is currently live are set independently.
         */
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

        /**
         * connectToRoom returns nothing; the outcome comes back through Presenter.connectedToRoom
         * or Presenter.disconnectedFromRoom.
         */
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

        /**
         * These setters only set the buttons' selected state; the media change itself is the
         * enable and disable pairs above, so keeping button and track in step takes both calls.
         */
        fun setMuteButtonSelected(selected:Boolean)
        fun setNoVideoButtonSelected(selected:Boolean)
        fun setSpeakerButtonSelected(selected:Boolean)

        fun showParticipantVideo()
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

        /**
         * Two parallel setter groups fill the call-ended screen and the placeholder shown for a
         * participant without video; photo URLs here are non-null strings.
         */
        fun setCallEndedParticipantName(participantName: String)
        fun setCallEndedParticipantPhoto(url: String)
        fun setCallEndedParticipantOrgName(orgName: String)

        fun setParticipantNoVideoName(participantName: String)
        fun setParticipantNoVideoPhoto(url: String)
        fun setParticipantNoVideoOrgName(orgName: String)

        fun close()

        fun showToast(message: String, showLong: Boolean)
        /**
         * Displays an error [message] to the user, with an optional [action].
         */
        fun showErrorMessage(message: String, action: (() -> Unit)? = null)

    }

    interface Presenter {
        /**
         * accessToken and appointmentId may be null: without a token the presenter fetches the
         * channel's credentials first. shouldCheckPermissions asks for camera and microphone.
         */
        fun attach(
            view: View,
            channelId: String,
            accessToken: String?,
            appointmentId: String?,
            shouldCheckPermissions: Boolean,
        )

        fun detach()

        fun connectedToRoom()
        fun disconnectedFromRoom()

        fun microphonePermissionReceived()
        fun cameraPermissionReceived()

        fun muteClicked()
        fun stopVideoClicked()
        fun flipVideoClicked()
        fun hangUpClicked()
        fun speakerClicked()

        /**
         * Each change carries only an on or off flag, with no participant identity.
         */
        fun participantAudioChanged(isEnabled: Boolean)
        fun participantVideoChanged(isEnabled: Boolean)

        fun participantJoinedRoom()
        fun participantLeftRoom()

        fun okayClicked()


    }

}
