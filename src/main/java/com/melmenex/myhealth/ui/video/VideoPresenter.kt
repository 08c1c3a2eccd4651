/*
 * Runs the screen for a one-to-one video call. attach stores the channel and appointment,
 * optionally asks for camera and microphone, and connects to the room, using a given token or one
 * fetched from the courier API. It also loads the channel's participants to show the caller's
 * name, organization and photo. The view then reports room and caller events back through the
 * contract callbacks, and these, like the button clicks, update the shared flags for own and
 * caller audio and video, speaker mode and whether the caller has joined. Network calls run in
 * coroutines started with launch, and their failures are recorded as ApiError events.
 */
package com.melmenex.myhealth.ui.video

import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.messaging.VideoParticipant
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import app.data.DataManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import permissions.PermissionStatus

class VideoPresenter(
    dataManager: DataManager,
    private val buildInfo: BuildInfo,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<VideoContract.View>(dataManager, i18n, dispatcher), VideoContract.Presenter {
    /**
     * Client used for the channel lookup, the credentials request and the participant PATCH.
     */
    private val courier = dataManager.sessionStore.courierApi
    /**
     * Holds either the token passed to attach or the one returned by the credentials request.
     */
    private var accessToken: String? = null
    /**
     * When non-null, the joined-appointment message is shown and hidden as the room and caller
     * connect.
     */
    private var appointmentId: String? = null
    private var callerAudioEnabled = true
    /**
     * Set only by participantJoinedRoom and never cleared, so once the caller has joined,
     * connectedToRoom skips the joined-appointment message.
     */
    private var callerJoined = false
    /**
     * Stays empty until fetchVideoChannel finds the caller, so a muted message built before that
     * has an empty name.
     */
    private var callerName = ""
    private var callerVideoEnabled = true
    private var channelId = ""
    private var myAudioUsingSpeaker = false
    private var myAudioEnabled = true
    /**
     * This user's participant id from the channel; while it is null, hangUpClicked skips the
     * disconnect PATCH.
     */
    private var participantId: String? = null
    private var myVideoEnabled = true

    /**
     * The callback list is read as camera status first and microphone status second; a list of any
     * other size is ignored, leaving both flags and tracks untouched.
     */
    private fun checkPermissions(view: VideoContract.View) {
        view.requestCameraAndMicPermissions {
            if (it.size == 2) {
                if (it[0] == PermissionStatus.GRANTED) {
                    view.publishVideoTrack()
                } else {
                    myVideoEnabled = false
                    disableVideo(view)
                }
                if (it[1] == PermissionStatus.GRANTED) {
                    view.publishAudioTrack()
                } else {
                    myAudioEnabled = false
                    disableAudio(view)
                }
            }
        }
    }

    private fun disableAudio(view: VideoContract.View) {
        with(view) {
            disableMyAudio()
            setMuteButtonSelected(true)
            // The second argument to showToast is true only while the caller's audio is off.
            showToast(localize(R.string.micOff), !callerAudioEnabled)
        }
    }

    private fun disableVideo(view: VideoContract.View) {
        with(view) {
            disableMyVideo()
            disableFlipCameraButton()
            hideOwnVideoThumbnail()
            setNoVideoButtonSelected(true)
            showToast(localize(R.string.cameraOff), !callerAudioEnabled)
        }
    }

    /**
     * Sends a PATCH of a video-participants record marked disconnected; a failure is recorded and
     * not rethrown, so hanging up goes ahead either way.
     */
    private suspend fun disconnectVideoParticipant(id: String) {
        val video = VideoParticipant(disconnected = true)
        val record = Record(video, id, "video-participants")
        val request = PatchRequest(record)
        runCatching { courier.updateVideoParticipant(id, request).await() }
            .onFailure { recordEvent(ApiError(it)) }
    }

    private fun enableAudio(view: VideoContract.View) {
        with(view) {
            enableMyAudio()
            setMuteButtonSelected(false)
            showToast(localize(R.string.micOn), !callerAudioEnabled)
        }
    }

    private fun enableVideo(view: VideoContract.View) {
        with(view) {
            enableMyVideo()
            enableFlipCameraButton()
            showOwnVideoThumbnail()
            setNoVideoButtonSelected(false)
            showToast(localize(R.string.cameraOn), !callerAudioEnabled)
        }
    }

    /**
     * Both lookups compare each participant with the stored individualId. A match gives this
     * user's participantId, and the first non-matching participant is treated as the caller. With
     * no other participant, the names and photos are not set.
     */
    private suspend fun fetchVideoChannel() {
        val individualId = prefs.individualId
        runCatching { courier.getVideoChannel(channelId).await() }
            .onSuccess {
                val channel = it.data.attributes
                val participants = channel.participants
                participants
                    .firstOrNull { p -> p.individualId == individualId }
                    ?.let { p -> participantId = p.id }
                // The caller is the first participant other than the current user.
                participants.firstOrNull { p -> p.individualId != individualId }?.let {
                    callerName = "${it.firstName} ${it.lastName}"
                    // A missing organization name is shown as an empty string.
                    val orgName = channel.organizationDisplayName ?: ""
                    view?.let { v ->
                        with(v) {
                            setAppointmentName(callerName)
                            setTopParticipantName(callerName)
                            setCallEndedParticipantName(callerName)
                            setParticipantNoVideoName(callerName)
                            setCallEndedParticipantOrgName(orgName)
                            setParticipantNoVideoOrgName(orgName)
                            // The photo is optional; when it is null, both photo setters are
                            // skipped.
                            it.photo?.let { photo ->
                                setCallEndedParticipantPhoto(photo)
                                setParticipantNoVideoPhoto(photo)
                            }
                        }
                    }
                }
            }
            .onFailure {
                // The error offers a retry that launches a fresh fetchVideoChannel, so the retry
                // can repeat as long as the request keeps failing.
                view?.showErrorMessage(localize(R.string.somethingWentWrongLoadingVideoChat)) {
                    retryFetchVideoChannel()
                }
                recordEvent(ApiError(it))
            }
    }

    /**
     * On success the token is stored and the view connects with it. On failure only a generic
     * error is shown, with no retry path.
     */
    private suspend fun fetchVideoChannelCredentials(channelId: String) {
        runCatching { courier.getVideoChannelCredentials(channelId, prefs.individualId).await() }
            .onSuccess {
                accessToken = it.accessToken
                view?.connectToRoom(it.accessToken)
            }
            .onFailure {
                view?.showGenericError(localize(R.string.genericErrorContextVideoCreds))
                recordEvent(ApiError(it))
            }
    }

    private fun retryFetchVideoChannel() {
        launch { fetchVideoChannel() }
    }

    /**
     * Hides every part of the live call before showing the ended screen; provider builds hide the
     * ended message, other builds show it.
     */
    private fun showCallEnded() {
        view?.let {
            with(it) {
                hideTopSection()
                hideControls()
                hideOwnVideoThumbnail()
                hideParticipantVideo()
                hideParticipantMutedMessage()
                hideParticipantVideoOffScreen()
                showCallEndedScreen()
                if (buildInfo.isProviderApp) {
                    hideCallEndedMessage()
                } else {
                    showCallEndedMessage()
                }
            }
        }
    }

    override fun attach(
        view: VideoContract.View,
        channelId: String,
        accessToken: String?,
        appointmentId: String?,
        shouldCheckPermissions: Boolean
    ) {
        // Called first so that the view is set before the coroutines launched below read it
        // through view?.
        super.attach(view)
        this.channelId = channelId
        this.accessToken = accessToken
        this.appointmentId = appointmentId
        if (shouldCheckPermissions) {
            checkPermissions(view)
        }
        // A token passed in skips the credentials request; connecting does not wait for the
        // permission result.
        if (accessToken != null) {
            view.connectToRoom(accessToken)
        } else launch {
            fetchVideoChannelCredentials(channelId)
        }
        // The channel is always fetched, whichever path supplied the token.
        launch {
            fetchVideoChannel()
        }
    }

    override fun cameraPermissionReceived() {
        // The flag is set before enableVideo so that a later stopVideoClicked toggles from the on
        // state.
        myVideoEnabled = true
        view?.let {
            with(it) {
                publishVideoTrack()
                enableVideo(this)
            }
        }
    }

    override fun connectedToRoom() {
        view?.let {
            it.hideLoading()
        }
        appointmentId?.let {
            // The joined-appointment message appears only when this is an appointment call and the
            // caller has not joined yet.
            if (!callerJoined) {
                view?.showJoinedAppointment()
            }
        }
    }

    override fun disconnectedFromRoom() { /* Do nothing here. */
    }

    override fun flipVideoClicked() {
        view?.flipCamera()
    }

    override fun hangUpClicked() {
        // The PATCH is launched and not awaited, so the room disconnect and the ended screen
        // follow at once.
        participantId?.let {
            launch {
                disconnectVideoParticipant(it)
            }
        }
        view?.disconnectFromRoom()
        showCallEnded()
    }

    override fun microphonePermissionReceived() {
        myAudioEnabled = true
        view?.let {
            with(it) {
                publishAudioTrack()
                enableAudio(this)
            }
        }
    }

    override fun muteClicked() {
        view?.let {
            // The flag is flipped before the permission check, so in the request branch it already
            // reads true. It is set back to false if permission is permanently denied or that
            // request is not granted.
            myAudioEnabled = !myAudioEnabled
            if (myAudioEnabled) {
                when (it.getMicrophonePermission()) {
                    PermissionStatus.GRANTED -> enableAudio(it)
                    PermissionStatus.DENIED_ALWAYS -> {
                        myAudioEnabled = false
                        // A permanently denied permission sends the user to settings instead of
                        // prompting.
                        it.showMicrophonePermissionSettings()
                    }
                    else -> it.requestMicrophonePermission { status ->
                        if (status == PermissionStatus.GRANTED) {
                            enableAudio(it)
                        } else {
                            myAudioEnabled = false
                        }
                    }
                }
            } else {
                // Turning the microphone off needs no permission check.
                disableAudio(it)
            }
        }
    }

    override fun okayClicked() {
        view?.close()
    }

    override fun participantAudioChanged(callerAudioEnabled: Boolean) {
        this.callerAudioEnabled = callerAudioEnabled
        if (callerAudioEnabled) {
            view?.hideParticipantMutedMessage()
        } else {
            // The name is taken from callerName as it stands when the change is reported.
            view?.showParticipantMutedMessage(
                localize(R.string.nameIsMuted, mapOf("name" to callerName))
            )
        }
    }

    override fun participantJoinedRoom() {
        callerJoined = true
        appointmentId?.let {
            view?.hideJoinedAppointment()
        }
    }

    override fun participantLeftRoom() {
        // Only leaves the room; the call-ended screen is not shown from here.
        view?.disconnectFromRoom()
    }

    override fun participantVideoChanged(callerVideoEnabled: Boolean) {
        this.callerVideoEnabled = callerVideoEnabled
        view?.let {
            if (this.callerVideoEnabled) {
                it.hideParticipantVideoOffScreen()
                it.showTopSection()
                it.showParticipantVideo()
            } else {
                // When the caller's video is off, the top section is hidden along with the video.
                it.hideTopSection()
                it.hideParticipantVideo()
                it.showParticipantVideoOffScreen()
            }
        }
    }

    override fun speakerClicked() {
        // Toggles without any permission check; the first click turns the speaker on, since the
        // flag starts false.
        myAudioUsingSpeaker = !myAudioUsingSpeaker
        view?.let {
            it.setSpeakerButtonSelected(myAudioUsingSpeaker)
            if (myAudioUsingSpeaker) {
                it.enableSpeakerMode()
            } else {
                it.disableSpeakerMode()
            }
        }
    }

    override fun stopVideoClicked() {
        // Same pattern as muteClicked: the flag is flipped first and reset to false when the
        // camera permission is permanently denied or the camera request is refused.
        myVideoEnabled = !myVideoEnabled
        view?.let {
            if (myVideoEnabled) {
                when (it.getCameraPermission()) {
                    PermissionStatus.GRANTED -> enableVideo(it)
                    PermissionStatus.DENIED_ALWAYS -> {
                        myVideoEnabled = false
                        it.showCameraPermissionSettings()
                    }
                    else -> it.requestCameraPermission { status ->
                        if (status == PermissionStatus.GRANTED) {
                            enableVideo(it)
                        } else {
                            myVideoEnabled = false
                        }
                    }
                }
            } else {
                // Turning the camera off also disables the flip button and hides the own
                // thumbnail.
                disableVideo(it)
            }
        }
    }
}
