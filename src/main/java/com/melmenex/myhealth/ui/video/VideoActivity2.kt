/*
 * Runs a video call screen. It joins a video room with local audio, video and data tracks, passes
 * room and remote-participant events on to a presenter, and carries out the presenter's commands
 * on views, tracks and the device's audio settings. Presenter commands arrive through
 * VideoContract2.View, and the video SDK reports through Room.Listener and
 * RemoteParticipant.Listener; most of those reports go straight to the presenter. The room, the
 * local participant, the local tracks, the primary remote video and the saved audio settings are
 * shared fields read by both paths. The expected order is: onCreate injects and wires views,
 * onResume creates tracks and attaches the presenter, connectToRoom opens the room, and
 * onDisconnected or onConnectFailure restores audio.
 */
package com.melmenex.myhealth.ui.video

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import camera.SwitchableCapturer
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.enableView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.snackbar.Snackbar
import com.twilio.video.BandwidthProfileOptions
import com.twilio.video.ConnectOptions
import com.twilio.video.DataTrack
import com.twilio.video.H264Codec
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalDataTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.NetworkQualityLevel
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoCodec
import com.twilio.video.VideoTextureView
import com.twilio.video.VideoTrack
import com.twilio.video.Vp8Codec
import logging.Logger
import permissions.PermissionStatus
import java.nio.ByteBuffer
import javax.inject.Inject
import tvi.webrtc.HardwareVideoDecoderFactory
import tvi.webrtc.HardwareVideoEncoderFactory

/**
 * The same instance is handed to Video.connect as the room listener and set as the listener on
 * every remote participant, in addRemoteParticipant and in onConnected. Every SDK callback below
 * therefore lands on this activity and reaches the presenter through getPresenter.
 */
class VideoActivity2 : BaseActivity(), VideoContract2.View, Room.Listener, RemoteParticipant.Listener {

    //region Private Properties
    private var accessToken: String? = null

    /**
     * Read from the intent in onCreate and passed to the presenter on every attach. It stays null
     * when createIntent was given no appointment id.
     */
    private var appointmentId: String? = null

    /**
     * Built only on API 26 and above by requestAudioFocus. It is kept so that releaseAudioFocus
     * can abandon the same request object. On older versions it stays null and the stream-based
     * focus calls are used instead.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Created by publishAudioTrack and set back to null by destroyAudioTrack. onResume treats null
     * here, together with a granted RECORD_AUDIO permission, as the cue to tell the presenter the
     * microphone permission was received.
     */
    private var localAudioTrack: LocalAudioTrack? = null

    /**
     * Released and set to null in onPause, then created again in onResume if
     * localVideoTrackExisted is set. A null value here while the camera is granted makes onResume
     * call cameraPermissionReceived.
     */
    private var localVideoTrack: LocalVideoTrack? = null

    /**
     * Set to true only by publishVideoTrack and never cleared in this class. onResume therefore
     * rebuilds the camera track after a pause only if video had been published at least once
     * before.
     */
    private var localVideoTrackExisted: Boolean = false

    /**
     * Created once in onResume and kept across pauses until destroyDataTrack. It reaches the room
     * either through ConnectOptions or, if a room is already joined, through publishTrack.
     * sendMessageOnDataTrack writes to it.
     */
    private var localDataTrack: LocalDataTrack? = null

    /**
     * Set in onConnected and cleared when the room disconnects or fails. While it is null, every
     * publishTrack and unpublishTrack call is skipped, and tracks reach the room only through the
     * connect options.
     */
    private var localParticipant: LocalParticipant? = null

    /**
     * Saved by enableAudioFocus(true) and written back by enableAudioFocus(false). It holds 0
     * until the first save.
     */
    private var previousAudioMode: Int = 0

    /**
     * Null means no stream has been saved yet, so enableVolumeControl(false) leaves
     * volumeControlStream untouched.
     */
    private var previousVolumeControlStream: Int? = null

    /**
     * Assigned from the return value of Video.connect and again in onConnected. The KDoc on
     * connectToRoom says when it is cleared.
     */
    private var room: Room? = null

    /**
     * The remote track that currently feeds the primary texture view. showParticipantVideo
     * compares against it to decide whether the view's sink must move.
     */
    private var primaryVideo: VideoTrack? = null

    /**
     * One reusable short Snackbar built in setupView. It stays null if the coordinator layout
     * cannot be found, and then showMessage does nothing.
     */
    private var snackBar: Snackbar? = null

    /**
     * Falls back to an empty string when the intent has no channel extra. It is passed through to
     * the presenter unchanged.
     */
    private var channelId: String = ""

    /**
     * True only until the end of the first onResume of this instance. As a result, only the first
     * attach asks the presenter to run the auto-connect sequence, and a recreated activity starts
     * again with true.
     */
    private var firstTime: Boolean = true
    //endregion

    //region Injected Dependencies
    @Inject
    lateinit var injectedPresenter: VideoPresenter2
    //endregion

    //region Private Properties
    private val dataTracks: MutableList<DataTrack> = mutableListOf()

    /**
     * Created on first use. The same capturer is passed to every LocalVideoTrack.create here, so
     * flipCamera acts on whichever camera track is current.
     */
    private val cameraCapturer: SwitchableCapturer by lazy { SwitchableCapturer(this) }

    /**
     * Used for audio mode, focus, speakerphone, microphone mute and output-device checks.
     */
    private val audioManager: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    //endregion

    //region Private Methods
    private fun addRemoteParticipant(participant: RemoteParticipant) {
        // Called only for participants who join after this client has connected. Participants
        // already in the room are handled in onConnected.
        log("Participant ${participant.identity} joined")
        // Without this listener, none of the participant's track callbacks further down would
        // reach this activity.
        participant.setListener(this)

        getPresenter()?.participantJoinedRoom(participant = participant)
    }

    /**
     * Releases the local microphone track when leaving the room.
     */
    private fun destroyAudioTrack() {
        localAudioTrack?.let {
            it.release()
            it.enable(false)
        }

        // Clears the system microphone mute that disableMyAudio may have set, so the device
        // microphone is not left muted after the call.
        audioManager.isMicrophoneMute = false

        localAudioTrack = null
    }

    private fun destroyDataTrack() {
        localDataTrack?.let {
            it.release()
        }

        localDataTrack = null
    }

    /**
     * Releases the camera track and drops the reference. onResume can only rebuild it if
     * localVideoTrackExisted is set.
     */
    private fun destroyVideoTrack() {
        localVideoTrack?.let {
            it.release()
            it.enable(false)
        }

        localVideoTrack = null
    }

    /**
     * Order matters here. The current mode is saved before it is switched to
     * MODE_IN_COMMUNICATION, and on disable the mode is written back before focus is abandoned.
     * For example, if the mode was MODE_NORMAL, enable saves it and switches to in-communication,
     * and disable sets MODE_NORMAL again.
     */
    private fun enableAudioFocus(enable: Boolean) {
        if (enable) {
            previousAudioMode = audioManager.mode
            requestAudioFocus()
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }
        else {
            audioManager.mode = previousAudioMode
            releaseAudioFocus()
        }
    }

    /**
     * While enabled, the hardware volume keys adjust the voice-call stream instead of the stream
     * that was active before.
     */
    private fun enableVolumeControl(enable: Boolean) {
        if (enable) {
            previousVolumeControlStream = volumeControlStream
            volumeControlStream = AudioManager.STREAM_VOICE_CALL
        }
        else {
            previousVolumeControlStream?.let {
                volumeControlStream = it
            }
        }
    }

    /**
     * Every view getter below follows this pattern. It looks the view up by id on each call, with
     * no caching, and returns null either when the id is absent or when the view has another type,
     * because the ClassCastException is caught. Callers therefore use ?. and silently skip a
     * missing view.
     */
    private fun getAppointmentFirstMessageTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoAppointmentFirstMessage)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getAppointmentLayout(): LinearLayout? {
        return try {
            findViewById<LinearLayout>(R.id.activityVideoAppointment)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getAppointmentSecondMessageEndTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoAppointmentSecondMessageEnd)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getAppointmentSecondMessageNameTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoAppointmentSecondMessageName)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getCallEndedAvatarImageView(): ImageView? {
        return try {
            findViewById<ImageView>(R.id.activityVideoCallEndedAvatar)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getCallEndedLinearLayout(): LinearLayout? {
        return try {
            findViewById<LinearLayout>(R.id.activityVideoCallEndedContainer)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getCallEndedMessageTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoCallEndedMessage)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getCallEndedNameTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoCallEndedName)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getCallEndedOkayButtonView(): ButtonView? {
        return try {
            findViewById<ButtonView>(R.id.activityVideoCallEndedOkay)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getCallEndedOrgNameTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoCallEndedOrg)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getContainerFrameLayout(): FrameLayout? {
        return try {
            findViewById<FrameLayout>(R.id.activityVideoContainer)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getControlsConstraintLayout(): ConstraintLayout? {
        return try {
            findViewById<ConstraintLayout>(R.id.activityVideoControls)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getCoordinatorLayout(): CoordinatorLayout? {
        return try {
            findViewById<CoordinatorLayout>(R.id.activityVideoCoordinatorLayout)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getDrawerCloseButton(): ImageButton? {
        return try {
            findViewById<ImageButton>(R.id.activityVideoDrawerClose)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getDrawerLayout(): DrawerLayout? {
        return try {
            findViewById<DrawerLayout>(R.id.navigation_drawer)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getDrawerOpenButton(): ImageButton? {
        return try {
            findViewById<ImageButton>(R.id.activityVideoDrawerOpen)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getEndCallImageButton(): ImageButton? {
        return try {
            findViewById<ImageButton>(R.id.activityVideoEndCall)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getFlipCameraImageButton(): ImageButton? {
        return try {
            findViewById<ImageButton>(R.id.activityVideoFlipCamera)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getLoadingLayout(): LinearLayout? {
        return try {
            findViewById<LinearLayout>(R.id.activityVideoLoading)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getLoadingMessageTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoLoadingMessage)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getMuteImageButton(): ImageButton? {
        return try {
            findViewById<ImageButton>(R.id.activityVideoMute)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getParticipantListRecyclerView(): RecyclerView? {
        return try {
            findViewById<RecyclerView>(R.id.activityVideoParticipantRecylerView)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getParticipantListTitle(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoParticipantsTitle)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getParticipantMutedLinearLayout(): LinearLayout? {
        return try {
            findViewById<LinearLayout>(R.id.activityVideoParticipantMicToggleWrapper)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getParticipantMutedTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoParticipantMicToggleText)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getParticipantNoVideoAvatarImageView(): ImageView? {
        return try {
            findViewById<ImageView>(R.id.activityVideoNoVideoAvatar)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getParticipantNoVideoLinearLayout(): LinearLayout? {
        return try {
            findViewById<LinearLayout>(R.id.activityVideoNoVideoContainer)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getParticipantNoVideoNameTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoNoVideoName)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getParticipantNoVideoOrgNameTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoNoVideoOrg)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    /**
     * Returns null instead of throwing while the lateinit presenter is not yet injected. This lets
     * every call site use ?. safely.
     */
    private fun getPresenter(): VideoContract2.Presenter? {
        return if (::injectedPresenter.isInitialized) {
            injectedPresenter
        }
        else {
            null
        }
    }

    private fun getPrimaryParticipantMuteIndicator(): ImageView? {
        return try {
            findViewById<ImageView>(R.id.activityVideoParticipantMuteIcon)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getPrimaryParticipantNoVideoMuteIndicator(): ImageView? {
        return try {
            findViewById<ImageView>(R.id.activityVideoParticipantNoVideoMuteIcon)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getPrimaryVideoTextureView(): VideoTextureView? {
        return try {
            findViewById<VideoTextureView>(R.id.activityVideoPrimary)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getSpeakerImageButton(): ImageButton? {
        return try {
            findViewById<ImageButton>(R.id.activityVideoSpeaker)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getStopVideoImageButton(): ImageButton? {
        return try {
            findViewById<ImageButton>(R.id.activityVideoStopVideo)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getThumbnailVideoFrameLayout(): FrameLayout? {
        return try {
            findViewById<FrameLayout>(R.id.activityVideoThumbnailWrapper)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getThumbnailVideoTextureView(): VideoTextureView? {
        return try {
            findViewById<VideoTextureView>(R.id.activityVideoThumbnail)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getThumbnailsContainer(): LinearLayout? {
        return try {
            findViewById<LinearLayout>(R.id.activityVideoThumbnailsContainer)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getTopLinearLayout(): ConstraintLayout? {
        return try {
            findViewById<ConstraintLayout>(R.id.activityVideoTop)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getTopParticipantNameBetterTextView(): BetterTextView? {
        return try {
            findViewById<BetterTextView>(R.id.activityVideoParticipantName)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    private fun getTopTimerChronometer(): Chronometer? {
        return try {
            findViewById<Chronometer>(R.id.activityVideoTimer)
        }
        catch (ex: ClassCastException) {
            null
        }
    }

    /**
     * Offers H.264 only when a hardware encoder and a hardware decoder both list a codec named
     * h264, compared without regard to case. For example, if the encoder lists VP8 and H264 but
     * the decoder lists only VP8, the result is false and only VP8 is offered.
     */
    private fun isH264Supported(): Boolean {
        val hardwareVideoEncoderFactory = HardwareVideoEncoderFactory(null, true, true)
        val hardwareVideoDecoderFactory = HardwareVideoDecoderFactory(null)

        val encoderHasH264 = hardwareVideoEncoderFactory
            .supportedCodecs
            .any { it -> it.name.equals("h264", true) }

        val decoderHasH264 = hardwareVideoDecoderFactory
            .supportedCodecs
            .any { it -> it.name.equals("h264", true) }

        return encoderHasH264 && decoderHasH264
    }

    /**
     * Logs every call event at error level with a common VIDEO: prefix.
     */
    private fun log(message: String) {
        Logger.e("VIDEO: $message")
    }

    // Switches to the speaker unless wired headphones or a wired headset are connected
    private fun maybeEnableSpeakerMode() {
        // Only output devices are checked. A Bluetooth device does not count as wired here, so the
        // speaker is still turned on when one is connected.
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

        val hasWiredOutput = devices.any { it.type in listOf(
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_WIRED_HEADSET
        ) }

        if (!hasWiredOutput) {
            // This goes through the presenter's speakerClicked rather than enableSpeakerMode.
            // Whatever the presenter does for a tap, including updating the speaker button,
            // happens here too.
            getPresenter()?.speakerClicked()
        }
    }

    /**
     * On API 26 and above, nothing is abandoned if requestAudioFocus never built a request. Below
     * API 26, focus is abandoned with a null listener, matching the null listener used when it was
     * requested.
     */
    private fun releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        }
        else {
            audioManager.abandonAudioFocus(null)
        }
    }

    /**
     * Detaches the primary texture view from the given track so that its frames stop rendering
     * there.
     */
    private fun removeParticipantVideo(track: VideoTrack) {
        getPrimaryVideoTextureView()?.let {
            track.removeSink(it)
        }
    }

    private fun removeRemoteParticipant(participant: RemoteParticipant) {
        log("Participant ${participant.identity} left")

        // Only the first video publication is considered. Its sink is removed only while it is
        // subscribed; an unsubscribed publication is skipped.
        participant
            .remoteVideoTracks
            .firstOrNull()?.let {
                if (it.isTrackSubscribed) {
                    it.remoteVideoTrack?.let { it -> removeParticipantVideo(it) }
                }
            }

        // The presenter is told only after the departing participant's video has been detached
        // from the primary view.
        getPresenter()?.participantLeftRoom(participant)
    }

    /**
     * Removes the view from the track only if it is actually one of the track's sinks. A null
     * track or a null view does nothing.
     */
    private fun removeSink(track: VideoTrack?, view: VideoTextureView?) {
        if (track?.sinks?.contains(view) == true) {
            view?.let {
                track.removeSink(it)
            }
        }
    }

    /**
     * Requests transient focus for voice communication. The change listener is empty, so later
     * focus changes are not acted on. Delayed gain is accepted on API 26 and above.
     */
    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()

            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener { }
                .build()

            audioFocusRequest?.let { audioManager.requestAudioFocus(it) }
        }
        else {
            audioManager.requestAudioFocus(
                null,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }
    }

    /**
     * Swaps the button's background and tint as a pair. For example, selected=true gives
     * BACKGROUND_SELECTED with a white tint, and false gives BACKGROUND with a dusk-blue tint.
     * Only the speaker button uses this; the mute and video buttons swap icons instead.
     */
    private fun setSelected(button: ImageButton, selected: Boolean) {
        val truePaint = if (selected) TINT_SELECTED else TINT
        val trueBackground = if (selected) BACKGROUND_SELECTED else BACKGROUND

        button.setBackgroundResource(trueBackground)

        button.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, truePaint))
    }

    /**
     * Wires the static parts of the screen: the shared snackbar, the drawer buttons, the localized
     * labels, and the control buttons. The control buttons only forward taps to the presenter and
     * hold no state themselves.
     */
    private fun setupView() {
        getCoordinatorLayout()?.let {
            // Created with empty text, which showMessage replaces before each show.
            snackBar = Snackbar.make(it, "", Snackbar.LENGTH_SHORT).apply {
                setTextColor(getColor(R.color.white))

                // Anchoring to the controls makes the snackbar appear above the call controls
                // rather than over them.
                anchorView = getControlsConstraintLayout()

                view.background = ContextCompat.getDrawable(
                    this@VideoActivity2,
                    R.drawable.video_chat_snackbar_background
                )
            }
        }

        getDrawerOpenButton()?.apply {
            setOnClickListener {
                // The participant drawer slides in from the end edge, so it follows the layout
                // direction.
                getDrawerLayout()?.openDrawer(GravityCompat.END)
            }
        }

        getDrawerCloseButton()?.apply {
            setOnClickListener {
                getDrawerLayout()?.closeDrawer(GravityCompat.END)
            }
        }

        getParticipantListTitle()?.apply {
            text = localize(R.string.videoParticipantsListTitle)
        }

        getAppointmentFirstMessageTextView()?.apply {
            text = localize(R.string.videoAppointmentJoinedMessage)
        }

        getAppointmentSecondMessageEndTextView()?.apply {
            text = localize(R.string.videoAppointmentJoinedMessageEnd)
        }

        getLoadingMessageTextView()?.apply {
            text = localize(R.string.videoCallLoading)
        }

        getFlipCameraImageButton()?.apply {
            setOnClickListener {
                getPresenter()?.flipVideoClicked()
            }
        }

        getStopVideoImageButton()?.apply {
            setOnClickListener {
                getPresenter()?.stopVideoClicked()
            }
        }

        getMuteImageButton()?.apply {
            setOnClickListener {
                getPresenter()?.muteClicked()
            }
        }

        getSpeakerImageButton()?.apply {
            setOnClickListener {
                getPresenter()?.speakerClicked()
            }
        }

        getEndCallImageButton()?.apply {
            setOnClickListener {
                getPresenter()?.hangUpClicked()
            }
        }

        getCallEndedOkayButtonView()?.apply {
            setOnClickListener {
                getPresenter()?.okayClicked()
            }
        }
    }
    //endregion

    //region VideoContract2.View and Listener Methods
    override fun close() {
        // Finishing leads to onDestroy, which disconnects from the room and releases the local
        // tracks.
        finish()
    }

    /**
     * This is a no-op while a room exists. room is set here straight away and cleared only in
     * onDisconnected or onConnectFailure, so a second call made while connecting does not open a
     * second room.
     */
    override fun connectToRoom(accessToken: String) {
        if (room == null) {
            // Audio mode, focus and volume stream are switched before connecting and restored in
            // onDisconnected or onConnectFailure. Each enable must be paired with exactly one
            // disable, or the saved previous values get overwritten with the in-call ones.
            enableAudioFocus(true)
            // Both this call and the audio-focus call save previous values, which are restored
            // together when the room ends.
            enableVolumeControl(true)

            val connectOptionsBuilder = ConnectOptions
                .Builder(accessToken)
                .apply {

                    // Only tracks that already exist at connect time are put in the options, and a
                    // null track is simply left out. Tracks created later are published through
                    // localParticipant once onConnected has set it.
                    localAudioTrack?.let {
                        audioTracks(listOf(it))
                    }

                    localVideoTrack?.let {
                        videoTracks(listOf(it))
                    }

                    localDataTrack?.let {
                        dataTracks(listOf(it))
                    }

                    // VP8 is always added first, so it stays at the head of the preference list.
                    // H.264 follows only when hardware supports it in both directions.
                    val videoCodecs = mutableListOf<VideoCodec>()

                    videoCodecs.add(Vp8Codec())

                    if (isH264Supported()) {
                        videoCodecs.add(H264Codec())
                    }

                    // Turning this on is what produces the onDominantSpeakerChanged callbacks that
                    // are forwarded to the presenter.
                    enableDominantSpeaker(true)

                    preferVideoCodecs(videoCodecs)

                    bandwidthProfile(BandwidthProfileOptions())
                }

            room = Video.connect(
                this,
                connectOptionsBuilder.build(),
                this
            )
        }
    }

    override fun disableFlipCameraButton() {
        getFlipCameraImageButton()?.let {
            it.disableView()
        }
    }

    /**
     * Mutes in two places, the track and the system microphone. enableMyAudio undoes both, and
     * destroyAudioTrack clears the system mute.
     */
    override fun disableMyAudio() {
        localAudioTrack?.enable(false)

        audioManager.isMicrophoneMute = true
    }

    override fun disableMyVideo() {
        localVideoTrack?.enable(false)
    }

    override fun disableSpeakerMode() {
        audioManager.isSpeakerphoneOn = false
    }

    /**
     * Local tracks are released at once. The room field stays set until onDisconnected arrives, so
     * a connectToRoom call in between does nothing. If there is no room, only the tracks are
     * released.
     */
    override fun disconnectFromRoom() {
        room?.disconnect()

        destroyAudioTrack()

        destroyVideoTrack()

        destroyDataTrack()
    }

    override fun enableFlipCameraButton() {
        getFlipCameraImageButton()?.let {
            it.enableView()
        }
    }

    override fun enableMyAudio() {
        localAudioTrack?.enable(true)

        audioManager.isMicrophoneMute = false
    }

    override fun enableMyVideo() {
        localVideoTrack?.enable(true)
    }

    override fun enableSpeakerMode() {
        audioManager.isSpeakerphoneOn = true
    }

    override fun flipCamera() {
        // The thumbnail is mirrored only for the front camera, so the self view behaves like a
        // mirror and the back camera shows the scene as it is.
        cameraCapturer.switchCamera()
        getThumbnailVideoTextureView()?.setMirror(cameraCapturer.isFrontCameraSelected())
    }

    override fun getCameraPermission(): PermissionStatus = permissions.checkPermission(Manifest.permission.CAMERA)

    override fun getMicrophonePermission(): PermissionStatus = permissions.checkPermission(Manifest.permission.RECORD_AUDIO)

    override fun hideCallEndedMessage() {
        getCallEndedMessageTextView()?.let {
            it.hideView()
        }
    }

    override fun hideCallEndedScreen() {
        getCallEndedLinearLayout()?.let {
            it.hideView()
        }
    }

    override fun hideControls() {
        getControlsConstraintLayout()?.let {
            it.hideView()
        }
    }

    /**
     * Shrinks the own-video thumbnail to a 94 by 138 dp box in the top-end corner, 82 dp from the
     * top and 13 dp from the end edge. showJoinedAppointment sets the larger centered layout.
     * Nothing changes if the parent's layout params are not FrameLayout params.
     */
    override fun hideJoinedAppointment() {
        (getAppointmentLayout()?.hideView())

        getThumbnailVideoFrameLayout()?.let {
            val layoutParams = it.layoutParams as? FrameLayout.LayoutParams

            layoutParams?.run {
                width = it.dpToPxInt(94)
                height = it.dpToPxInt(138)
                gravity = Gravity.TOP or Gravity.END

                topMargin = it.dpToPxInt(82)
                marginEnd = it.dpToPxInt(13)
                // The right margin is set as well as the end margin to the same 13 dp, so the
                // position holds whichever margin the layout resolves.
                rightMargin = it.dpToPxInt(13)
            }
        }
    }

    override fun hideLoading() {
        getLoadingLayout()?.let {
            it.hideView()
        }
    }

    override fun hideOwnVideoThumbnail() {
        getThumbnailVideoFrameLayout()?.let {
            it.hideView()
        }
    }

    override fun hideParticipantMutedMessage() {
        getParticipantMutedLinearLayout()?.let {
            it.hideView()
        }
    }

    override fun hideParticipantVideo() {
        getPrimaryVideoTextureView()?.let {
            it.hideView()
        }
    }

    override fun hideParticipantVideoOffScreen() {
        getParticipantNoVideoLinearLayout()?.let {
            it.hideView()
        }
    }

    override fun hideTopSection() {
        getTopLinearLayout()?.let {
            it.hideView()
        }
    }

    override fun onAudioTrackDisabled(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        log("participant: onAudioTrackDisabled")

        // The boolean passed to the presenter means muted. Disabled and unsubscribed pass true,
        // enabled passes false, and a new subscription passes the opposite of the track's enabled
        // state.
        getPresenter()?.participantAudioChanged(remoteParticipant, true)
    }

    override fun onAudioTrackEnabled(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        getPresenter()?.participantAudioChanged(remoteParticipant, false)
    }

    override fun onAudioTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        log("participant: onAudioTrackPublished")
    }

    override fun onAudioTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        remoteAudioTrack: RemoteAudioTrack
    ) {
        log("participant: onAudioTrackSubscribed")
        getPresenter()?.participantAudioChanged(remoteParticipant, !remoteAudioTrack.isEnabled)
    }

    override fun onAudioTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        twilioException: TwilioException
    ) {
        log("participant: onAudioTrackSubscriptionFailed")
    }

    override fun onAudioTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        log("participant: onAudioTrackUnpublished")
    }

    override fun onAudioTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        remoteAudioTrack: RemoteAudioTrack
    ) {
        log("participant: onAudioTrackUnsubscribed")
        getPresenter()?.participantAudioChanged(remoteParticipant, true)
    }

    /**
     * Runs the same state reset and audio restore as onDisconnected. It does not stop the timer or
     * send the call-ended broadcast.
     */
    override fun onConnectFailure(room: Room, e: TwilioException) {
        log("room: onConnectFailure")

        localParticipant = null
        this.room = null

        enableAudioFocus(false)

        enableVolumeControl(false)

        getPresenter()?.disconnectedFromRoom()
    }

    override fun onConnected(room: Room) {
        log("room: onConnected")

        // Stored again here, even though connectToRoom already kept the return value of
        // Video.connect.
        this.room = room
        localParticipant = room.localParticipant

        log("Connected to ${room.name}")
        setTitle(room.name)

        // The timer start and the speaker check happen only when the SDK provides a local
        // participant. The presenter receives an empty list as the second argument.
        room.localParticipant?.let { nonNullLocalParticipant ->
            getPresenter()?.connectedToRoom(nonNullLocalParticipant, emptyList())

            getTopTimerChronometer()?.start()

            maybeEnableSpeakerMode()
        }

        // Participants already in the room produce no onParticipantConnected, so they are
        // registered here, without a joined message. Their audio callbacks then correct the state.
        room.remoteParticipants.forEach { it ->
            it.setListener(this)

            getPresenter()?.participantJoinedRoom(
                participant = it,
                showSnackMessage = false
            )
        }
    }

    /**
     * Injection comes before setupView and the adapter, because the adapter takes di.getLocalizer().
     * Click listeners look up the presenter only when tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        di.injectVideoActivity2(this)

        window.statusBarColor = ContextCompat.getColor(this, R.color.dark_grey_80)

        setContentView(R.layout.activity_video2)

        // A missing channel extra becomes an empty string. A missing token or appointment id stays
        // null.
        channelId = intent.getStringExtra(EXTRA_CHANNEL_ID) ?: ""

        accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN)

        appointmentId = intent.getStringExtra(EXTRA_APPOINTMENT_ID)

        setupView()

        getParticipantListRecyclerView()?.apply {
            // Adapter is the nested ListAdapter defined below. updateParticipantList feeds it.
            adapter = Adapter(di.getLocalizer())
        }
    }

    override fun onDataTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication
    ) {
        log("participant: onDataTrackPublished")
    }

    override fun onDataTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        remoteDataTrack: RemoteDataTrack
    ) {
        log("participant: onDataTrackSubscribed")

        // Text messages go to the presenter. Binary messages are received but ignored.
        remoteDataTrack.setListener(object: RemoteDataTrack.Listener {
            override fun onMessage(remoteDataTrack: RemoteDataTrack, message: String) {
                getPresenter()?.dataTrackMessageReceived(message)
            }

            override fun onMessage(remoteDataTrack: RemoteDataTrack, messageBuffer: ByteBuffer) {

            }
        })

        // Keeps a reference to each subscribed remote data track. onDataTrackUnsubscribed clears
        // its listener and removes it again.
        dataTracks.add(remoteDataTrack)
    }

    override fun onDataTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        twilioException: TwilioException
    ) {
        log("participant: onDataTrackSubscriptionFailed")
    }

    override fun onDataTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication
    ) {
        log("participant: onDataTrackUnpublished")
    }

    override fun onDataTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        remoteDataTrack: RemoteDataTrack
    ) {
        log("participant: onDataTrackUnsubscribed")

        remoteDataTrack.setListener(null)

        dataTracks.remove(remoteDataTrack)
    }

    override fun onDestroy() {
        // Disconnects and releases tracks before the base class tears down.
        disconnectFromRoom()

        super.onDestroy()
    }

    /**
     * The exception argument is not read, so a disconnect caused by an error is handled the same
     * way as a requested one.
     */
    override fun onDisconnected(room: Room, e: TwilioException?) {
        log("room: onDisconnected")

        localParticipant = null
        this.room = null

        enableAudioFocus(false)

        enableVolumeControl(false)

        getTopTimerChronometer()?.stop()

        // Sends a local, in-process broadcast with the action VideoCallEnded, sent only on a real
        // disconnect and not on a failed connect.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("VideoCallEnded"))

        // The presenter is notified last, after audio settings and the timer have already been
        // restored.
        getPresenter()?.disconnectedFromRoom()
    }

    override fun onDominantSpeakerChanged(room: Room, participant: RemoteParticipant?) {
        // The participant is nullable and is forwarded to the presenter as given.
        getPresenter()?.dominantSpeakerChanged(participant)
    }

    override fun onNetworkQualityLevelChanged(
        remoteParticipant: RemoteParticipant,
        networkQualityLevel: NetworkQualityLevel
    ) {
        log("participant: onNetworkQualityLevelChanged")
    }

    override fun onParticipantConnected(room: Room, participant: RemoteParticipant) {
        log("room: onParticipantConnected")

        addRemoteParticipant(participant)
    }

    override fun onParticipantDisconnected(room: Room, participant: RemoteParticipant) {
        log("room: onParticipantDisconnected")

        removeRemoteParticipant(participant)
    }

    override fun onPause() {
        // Unpublishes the camera track before releasing it, so the remote side sees it removed and
        // the camera is freed while the screen is in the background. localVideoTrackExisted stays
        // set, so onResume rebuilds the track.
        if (localVideoTrack != null) {
            localParticipant?.unpublishTrack(localVideoTrack!!)

            localVideoTrack?.release()

            localVideoTrack = null
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The data track is created once per instance and survives pauses. It is published
        // immediately only if a room is already joined.
        if (localDataTrack == null) {
            LocalDataTrack.create(this)?.let {
                localDataTrack = it

                localParticipant?.publishTrack(it)
            }
        }

        // The camera track is rebuilt only if video was published before and the camera is still
        // granted. A revoked permission leaves the track null.
        if (localVideoTrack == null && localVideoTrackExisted && permissions.isGranted(Manifest.permission.CAMERA)) {
            localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer)
        }

        localVideoTrack?.let { track ->
            getThumbnailVideoTextureView()?.let {
                track.addSink(it)
            }

            localParticipant?.publishTrack(track)
        }

        // Attach runs on every resume, but only the first one asks for the auto-connect sequence.
        getPresenter()?.attach(
            view = this,
            channelId = channelId,
            accessToken = accessToken,
            appointmentId = appointmentId,
            shouldRunAutoConnectSequence = firstTime
        )

        // Because the rebuild above runs first, a resume after a pause with video on does not send
        // cameraPermissionReceived again. For example, on the first resume with the camera
        // granted, no track exists yet, so this fires. After pausing and resuming, the track has
        // been rebuilt, so it does not.
        if (localVideoTrack == null && permissions.isGranted(Manifest.permission.CAMERA)) {
            getPresenter()?.cameraPermissionReceived()
        }

        // onPause keeps the audio track, so after the first creation this fires again only once
        // destroyAudioTrack has cleared the track.
        if (localAudioTrack == null && permissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
            getPresenter()?.microphonePermissionReceived()
        }

        firstTime = false
    }

    override fun onVideoTrackDisabled(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        log("participant: onVideoTrackDisabled")
        // Passes the publication's current track, which may be null. Switched-off and switched-on
        // events add a third argument of true or false.
        getPresenter()?.participantVideoChanged(remoteParticipant, remoteVideoTrackPublication.videoTrack)
    }

    override fun onVideoTrackEnabled(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        log("participant: onVideoTrackEnabled")
        getPresenter()?.participantVideoChanged(remoteParticipant, remoteVideoTrackPublication.videoTrack)
    }

    override fun onVideoTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        log("participant: onVideoTrackPublished")
    }

    override fun onVideoTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        remoteVideoTrack: RemoteVideoTrack
    ) {
        log("participant: onVideoTrackSubscribed")
        getPresenter()?.participantVideoChanged(remoteParticipant, remoteVideoTrack)
    }

    override fun onVideoTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        twilioException: TwilioException
    ) {
        log("participant: onVideoTrackSubscriptionFailed")
    }

    override fun onVideoTrackSwitchedOff(remoteParticipant: RemoteParticipant, remoteVideoTrack: RemoteVideoTrack) {
        log("participant: onVideoTrackSwitchedOff")
        getPresenter()?.participantVideoChanged(remoteParticipant, remoteVideoTrack, true)
    }

    override fun onVideoTrackSwitchedOn(remoteParticipant: RemoteParticipant, remoteVideoTrack: RemoteVideoTrack) {
        log("participant: onVideoTrackSwitchedOn")
        getPresenter()?.participantVideoChanged(remoteParticipant, remoteVideoTrack, false)
    }

    override fun onVideoTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        log("participant: onVideoTrackUnpublished")
    }

    override fun onVideoTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        remoteVideoTrack: RemoteVideoTrack
    ) {
        log("participant: onVideoTrackUnsubscribed")

        // Passes null so that the presenter knows the participant no longer has a video track.
        getPresenter()?.participantVideoChanged(remoteParticipant, null)
    }

    override fun publishAudioTrack() {
        // The track is created enabled. It is published right away when connected; otherwise
        // connectToRoom includes it in the connect options.
        localAudioTrack = LocalAudioTrack.create(this, true)

        localAudioTrack?.let {
            localParticipant?.publishTrack(it)
        }
    }

    override fun publishVideoTrack() {
        localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer)

        // Records that video was on, so that onResume rebuilds the camera track after the next
        // pause.
        localVideoTrackExisted = true

        localVideoTrack?.let { track ->
            getThumbnailVideoTextureView()?.let {
                track.addSink(it)
            }

            localParticipant?.publishTrack(track)
        }
    }

    /**
     * Asks for camera and microphone in a single request. The callback receives one status per
     * permission requested.
     */
    override fun requestCameraAndMicPermissions(onResult: (List<PermissionStatus>) -> Unit) {
        permissions.requestPermissions(
            listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            onResult
        )
    }

    override fun requestCameraPermission(onResult: (PermissionStatus) -> Unit) {
        permissions.requestPermission(Manifest.permission.CAMERA, onResult)
    }

    override fun requestMicrophonePermission(onResult: (PermissionStatus) -> Unit) {
        permissions.requestPermission(Manifest.permission.RECORD_AUDIO, onResult)
    }

    override fun sendMessageOnDataTrack(message: String) {
        // Does nothing when no data track exists yet.
        localDataTrack?.send(message)
    }

    override fun setAppointmentName(name: String) {
        getAppointmentSecondMessageNameTextView()?.apply {
            text  = name
        }
    }

    override fun setCallEndedParticipantName(name: String) {
        getCallEndedNameTextView()?.apply {
            text = name
        }
    }

    override fun setCallEndedParticipantOrgName(orgName: String) {
        getCallEndedOrgNameTextView()?.apply {
            text = orgName
        }
    }

    override fun setCallEndedParticipantPhoto(photoUrl: String?) {
        // A null or blank URL shows the default avatar drawable instead of loading an image.
        if (photoUrl.isNullOrBlank()) {
            getCallEndedAvatarImageView()?.apply {
                setImageResource(R.drawable.ic_avatar_dusk_blue)
            }
        }
        else {
            getCallEndedAvatarImageView()?.apply {
                loadImage(url = photoUrl, circle = true)
            }
        }
    }

    override fun setMuteButtonSelected(selected: Boolean) {
        getMuteImageButton()?.apply {
            // Selected means muted: the muted icon on the negative background.
            setImageResource(if (selected) R.drawable.ic_ico_mute else R.drawable.ic_ico_mute_off)

            setBackgroundResource(if (selected) R.drawable.video_chat_control_background_negative else R.drawable.video_chat_control_background)
        }
    }

    override fun setNoVideoButtonSelected(selected: Boolean) {
        getStopVideoImageButton()?.apply {
            // Selected means the camera is off, so the button offers the turn-on-camera icon on
            // the negative background.
            setImageResource(if (selected) R.drawable.ic_ico_turn_on_camera else R.drawable.ic_ico_turn_off_camera)

            setBackgroundResource(if (selected) R.drawable.video_chat_control_background_negative else R.drawable.video_chat_control_background)
        }
    }

    override fun setParticipantNoVideoName(name: String) {
        getParticipantNoVideoNameTextView()?.apply {
            text = name
        }
    }

    override fun setParticipantNoVideoOrgName(orgName: String) {
        getParticipantNoVideoOrgNameTextView()?.apply {
            text = orgName
        }
    }

    override fun setParticipantNoVideoPhoto(photoUrl: String?) {
        if (photoUrl.isNullOrBlank()) {
            getParticipantNoVideoAvatarImageView()?.apply {
                setImageResource(R.drawable.ic_avatar_dusk_blue)
            }
        }
        else {
            getParticipantNoVideoAvatarImageView()?.apply {
                loadImage(url = photoUrl, circle = true)
            }
        }
    }

    override fun setSpeakerButtonSelected(selected: Boolean) {
        getSpeakerImageButton()?.let { setSelected(it, selected) }
    }

    override fun setTopParticipantName(name: String) {
        getTopParticipantNameBetterTextView()?.apply {
            text = name
        }
    }

    override fun showCallEndedMessage() {
        getCallEndedMessageTextView()?.showView()
    }

    override fun showCallEndedScreen() {
        // Dismisses any pending short message so it does not sit over the call-ended screen.
        snackBar?.dismiss()

        getCallEndedLinearLayout()?.showView()
    }

    override fun showCameraPermissionSettings() {
        permissions.showRationaleDialog(
            permission = Manifest.permission.CAMERA,
            message = localize(R.string.permissionAndroidCameraVideoChatRationale, mapOf(Pair("appName", localize(R.string.app_name))))
        )
    }

    override fun showControls() {
        getControlsConstraintLayout()?.showView()
    }

    override fun showErrorMessage(message: String, onRetry: (() -> Unit)?) {
        // The action reads OK when there is no retry callback and Retry otherwise. With no
        // callback, tapping only dismisses the snackbar.
        val actionTextRes = if (onRetry == null) R.string.okButton else R.string.retry

        getContainerFrameLayout()?.let {
            // A new indefinite snackbar is made on the container layout each time, separate from
            // the shared snackBar. It stays until its action is tapped.
            Snackbar.make(it, message, Snackbar.LENGTH_INDEFINITE).setAction(actionTextRes) {
                onRetry?.invoke()
            }.show()
        }
    }

    override fun showJoinedAppointment() {
        (getAppointmentLayout()?.showView())

        getThumbnailVideoFrameLayout()?.let {
            val layoutParams = it.layoutParams as? FrameLayout.LayoutParams

            layoutParams?.run {
                width = it.dpToPxInt(170)
                height = it.dpToPxInt(250)
                gravity = Gravity.CENTER_HORIZONTAL

                topMargin = it.dpToPxInt(30)
                marginEnd = it.dpToPxInt(0)
                rightMargin = it.dpToPxInt(0)
            }
        }
    }

    override fun showMessage(message: String) {
        // Dismissing before setting new text and showing again restarts the short display time for
        // each message.
        snackBar?.dismiss() // Dismiss the current Snackbar

        snackBar?.setText(message) // Set the text of existing Snackbar

        snackBar?.show()
    }

    override fun showMicrophonePermissionSettings() {
        permissions.showRationaleDialog(
            Manifest.permission.RECORD_AUDIO,
            message = localize(R.string.permissionAndroidMicrophoneVideoChatRationale, mapOf(Pair("appName", localize(R.string.app_name))))
        )
    }

    override fun showOwnVideoThumbnail() {
        getThumbnailVideoFrameLayout()?.let {
            it.showView()
        }
    }

    override fun showParticipantListButton(visible: Boolean) {
        // The drawer is closed on every call, even when the button is being made visible.
        getDrawerLayout()?.closeDrawer(GravityCompat.END)

        getDrawerOpenButton()?.let {
            it.setVisible(visible)
        }
    }

    /**
     * Updates both mute indicators, the one over the video and the one on the no-video panel, so
     * the state is right whichever panel is showing.
     */
    override fun showParticipantMuteIcon(visible: Boolean) {
        getPrimaryParticipantMuteIndicator()?.let {
            it.setVisible(visible)
        }

        getPrimaryParticipantNoVideoMuteIndicator()?.let {
            it.setVisible(visible)
        }
    }

    override fun showParticipantMutedMessage(message: String) {
        getParticipantMutedTextView()?.apply {
            text = message
        }

        getParticipantMutedLinearLayout()?.showView()
    }

    /**
     * An existing comment covers the sink swap. Calling again with the same track re-shows the
     * view and adds the sink if it is missing.
     */
    override fun showParticipantVideo(primaryVideo: VideoTrack?) {
        getPrimaryVideoTextureView()?.showView()

        // For example, calling with track A while primaryVideo is B moves the view from B to A if
        // A is enabled. Calling with null detaches the view from B and attaches nothing.
        if (this.primaryVideo != primaryVideo || primaryVideo?.sinks?.contains(getPrimaryVideoTextureView()) != true) {
            //Move the video view from the old track (removeSink ignores a `null` track) to the new one

            removeSink(this.primaryVideo, getPrimaryVideoTextureView())

            // A disabled track still becomes primaryVideo but gets no sink. A later call with the
            // same track adds the sink once the track is enabled.
            if (primaryVideo?.isEnabled == true) {
                getPrimaryVideoTextureView()?.let {
                    primaryVideo.addSink(it)
                }
            }
        }

        this.primaryVideo = primaryVideo
    }

    override fun showParticipantVideoOffScreen() {
        getParticipantNoVideoLinearLayout()?.let {
            it.showView()
        }
    }

    override fun showTopSection() {
        getTopLinearLayout()?.let {
            it.showView()
        }
    }

    override fun startTimer() {
        getTopTimerChronometer()?.start()
    }

    override fun stopTimer() {
        getTopTimerChronometer()?.stop()
    }

    override fun updateParticipantList(participants: List<ParticipantViewState>) {
        // Stays null, so nothing is submitted, if the list view is missing or its adapter is not
        // this class's Adapter.
        var adapter: Adapter? = null

        getParticipantListRecyclerView()?.apply {
            adapter = this.adapter as? Adapter
        }

        // ListAdapter diffs the new list against the previous one with ParticipantDiffCallback and
        // updates only the rows that changed.
        adapter?.submitList(participants)
    }
    //endregion

    //region Room.Listener Methods
    override fun onReconnected(room: Room) {

    }

    /**
     * Reconnect and recording events are received but change nothing. The room field stays set
     * across a reconnect.
     */
    override fun onReconnecting(room: Room, twilioException: TwilioException) {

    }

    override fun onRecordingStarted(room: Room) {

    }

    override fun onRecordingStopped(room: Room) {

    }
    //endregion

    //region Companion Object
    companion object {
        /**
         * These extra keys are shared by createIntent, which writes them, and onCreate, which
         * reads them.
         */
        private const val EXTRA_ACCESS_TOKEN = "access-token"
        private const val EXTRA_APPOINTMENT_ID = "appointment-id"
        private const val EXTRA_CHANNEL_ID = "channel-id"

        /**
         * These background and tint values are used only by setSelected, for the speaker button.
         */
        private val BACKGROUND = R.drawable.video_chat_control_background
        private val BACKGROUND_SELECTED = R.drawable.video_chat_control_background_selected
        private val TINT = R.color.dusk_blue
        private val TINT_SELECTED = R.color.white

        /**
         * A null token or appointment id is left out of the intent, so onCreate reads null for it.
         * The channel id is always written.
         */
        fun createIntent(ctx: Context, channelId: String, accessToken: String? = null, appointmentId: String? = null): Intent {
            val intent = Intent(ctx, VideoActivity2::class.java)

            intent.putExtra(EXTRA_CHANNEL_ID, channelId)

            accessToken?.let {
                intent.putExtra(EXTRA_ACCESS_TOKEN, it)
            }

            appointmentId?.let {
                intent.putExtra(EXTRA_APPOINTMENT_ID, appointmentId)
            }

            return intent
        }
    }
    //endregion

    //region ViewHolder Class
    class ViewHolder(val view: VideoParticipantListItemView): RecyclerView.ViewHolder(view)
    //endregion

    //region Adapter Class
    class Adapter(val i18N: Localizer): ListAdapter<ParticipantViewState, ViewHolder>(ParticipantDiffCallback()) {
        //region RecyclerView.Adapter Methods
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Binds the whole item each time, including for payload updates, because only the
            // two-argument overload is implemented.
            val item = getItem(position)

            holder.view.setItem(item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each holder gets a new item view that is given the adapter's localizer.
            return ViewHolder(VideoParticipantListItemView(parent, i18N))
        }
        //endregion

        //region Adapter.ParticipantDiffCallback class
        class ParticipantDiffCallback: DiffUtil.ItemCallback<ParticipantViewState>() {
            override fun areContentsTheSame(oldItem: ParticipantViewState, newItem: ParticipantViewState): Boolean {
                // Relies on ParticipantViewState's equals to decide whether a row needs rebinding.
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: ParticipantViewState, newItem: ParticipantViewState): Boolean {
                // Rows are matched by sid, so a participant whose state changes is updated in
                // place rather than removed and added again.
                return oldItem.sid == newItem.sid
            }

            override fun getChangePayload(oldItem: ParticipantViewState, newItem: ParticipantViewState): Any? {
                // Returning a non-null payload lets RecyclerView rebind the existing holder
                // instead of running a change animation with a second one. The payload itself is
                // not read by onBindViewHolder here.
                return newItem
            }
        }
        //endregion
    }
    //endregion
}
