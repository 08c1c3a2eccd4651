/*
 * Declares the courier service endpoints as a Retrofit interface: users, notifications, badge
 * counts, devices, messaging channels and messages, multicasts, attachments, and video channels
 * and participants. Each method's annotations give the HTTP verb and a relative path that Retrofit
 * resolves against the configured base URL, so the trailing slashes become part of the request
 * path. Every method returns a Deferred, which needs a coroutine call adapter on the Retrofit
 * instance, and callers await it to get the converted body. Nullable @Query arguments that are
 * null are left out of the URL, and a failure surfaced as HttpException can be decoded with
 * toErrorResponse.
 */
package app.api

import com.melmenex.myhealth.models.caredb.Profile
import com.melmenex.myhealth.models.common.ListResponse
import com.melmenex.myhealth.models.common.PagedResponse
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.communications.CommunicationSummaryResponse
import com.melmenex.myhealth.models.courier.AckRequest
import com.melmenex.myhealth.models.courier.BadgeCount
import com.melmenex.myhealth.models.courier.CourierUser
import com.melmenex.myhealth.models.courier.Notification
import com.melmenex.myhealth.models.courier.PostMessagingAttachment
import com.melmenex.myhealth.models.courier.PostUserDevice
import com.melmenex.myhealth.models.courier.ProcessUploadRequest
import com.melmenex.myhealth.models.courier.UserDevice
import com.melmenex.myhealth.models.messaging.BroadcastMessageBody
import com.melmenex.myhealth.models.messaging.CommunicationMessagesListResponse
import com.melmenex.myhealth.models.messaging.Message
import com.melmenex.myhealth.models.messaging.MessageAckRequest
import com.melmenex.myhealth.models.messaging.MessageUrl
import com.melmenex.myhealth.models.messaging.MessagingChannel
import com.melmenex.myhealth.models.messaging.Multicast
import com.melmenex.myhealth.models.messaging.PatchMessage
import com.melmenex.myhealth.models.messaging.PostMessage
import com.melmenex.myhealth.models.messaging.VideoChannel
import com.melmenex.myhealth.models.messaging.VideoChannelCredentials
import com.melmenex.myhealth.models.messaging.VideoParticipant
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Courier service API calls.
 */
interface CourierApi {
    /**
     * The userId fills the {id} segment, and the user comes back wrapped in the Response model.
     */
    @GET("courier/v1/users/{id}/")
    fun getCourierUser(@Path("id") userId: String): Deferred<Response<CourierUser>>

    /**
     * Get the communication summary for an individual.
     */
    @GET("courier/v1/communication-summaries/")
    fun getCommunicationSummaries(@Query("individual-id") individualId: String): Deferred<CommunicationSummaryResponse>

    /**
     * Get the badge counts for an individual.
     */
    @GET("courier/v1/badge-counts/")
    fun getBadgeCounts(@Query("individual-id") individualId: String): Deferred<ListResponse<BadgeCount>>

    /**
     * Get the communication messages for an individual.
     *
     * @param targetIndividualId - Individual ID
     * @param filterArchived - Filter archived or non-archived items only
     * @param filterText - Filter query parameter
     * @param filterType - Filter by message type attribute
     */
    @GET("courier/v1/communication-messages/")
    fun getCommunicationMessages(
        @Query("individual-id") targetIndividualId: String,
        @Query("filter[archived]") filterArchived: Boolean?,
        @Query("filter[text]") filterText: String?,
        @Query("filter[type]") filterType: String?
    ): Deferred<CommunicationMessagesListResponse>

    /**
     * Returns a MessageUrl for the attachment named in the path, and the individual-id query is
     * required alongside it.
     */
    @GET("courier/v1/messaging-attachments/{id}/get-download-url/")
    fun getMessageAttachmentDownloadUrl(
        @Path("id") messagingAttachmentId: String,
        @Query("individual-id") individualId: String
    ): Deferred<MessageUrl>

    /**
     * ack defaults to null, which drops the acknowledged parameter so the request carries no
     * acknowledgement filter; passing true or false sends it.
     */
    @GET("courier/v1/user-notifications/")
    fun getNotificationListAsync(
            @Query("individual-id") individualId: String,
            @Query("acknowledged") ack: Boolean? = null
    ): Deferred<ListResponse<Notification>>

    /**
     * Posts an AckRequest to the notification's ack action, and the reply is kept as an untyped
     * JsonElement.
     */
    @POST("courier/v1/user-notifications/{id}/ack/")
    fun acknowledgeNotification(
        @Path("id") id: String,
        @Body body: AckRequest
    ): Deferred<JsonElement>

    /**
     * A Unit result carries no payload; the caller learns only whether the delete completed or
     * failed.
     */
    @DELETE("courier/v1/user-notifications/{id}/")
    fun deleteUserNotification(@Path("id") id: String): Deferred<Unit>

    /**
     * The device payload goes inside a PostRequest envelope, and the created UserDevice comes back
     * in Response; its id is the value deleteUserDevice takes.
     */
    @POST("courier/v1/user-devices/")
    fun createUserDevice(@Body body: PostRequest<PostUserDevice>): Deferred<Response<UserDevice>>

    @DELETE("courier/v1/user-devices/{id}/")
    fun deleteUserDevice(@Path("id") id: String): Deferred<Unit>

    /**
     * Fetches one channel by its path id; the individual-id query is required on every call.
     */
    @GET("courier/v1/messaging-channels/{id}/")
    fun getMessagingChannel(
            @Path("id") id: String,
            @Query("individual-id") individualId: String
    ): Deferred<Response<MessagingChannel>>

    /**
     * Sends a partial update wrapped in PatchRequest and returns the resulting Message in
     * Response.
     */
    @PATCH("courier/v1/messaging-messages/{id}/")
    fun updateMessage(
            @Path("id") id: String,
            @Body body: PatchRequest<PatchMessage>
    ): Deferred<Response<Message>>

    /**
     * Get messages for a messaging channel, with supplied offset/limits.
     *
     * @param channelId target channel id
     * @param individualId individual performing the action
     * @param offset offset to load messages from
     * @param limit amount of messages
     * @param thumbnail value of the thumbnail query parameter
     */
    @GET("courier/v1/messaging-messages/")
    fun getChannelMessagesAsync(
            @Query("channel-id") channelId: String,
            @Query("individual-id") individualId: String,
            @Query("page[offset]") offset: Int,
            @Query("page[limit]") limit: Int,
            @Query("thumbnail") thumbnail: Boolean = true
    ): Deferred<PagedResponse<Message>>

    /**
     * Create a multicast message
     *
     * @param body contains content of message
     */
    @POST("courier/v1/multicasts/")
    fun createMulticast(@Body body: PostRequest<BroadcastMessageBody>): Deferred<Response<Multicast>>

    /**
     * Pages the multicasts of one individual group by offset and limit; resolveInclude is sent as
     * include-individual-group=true or false.
     */
    @GET("courier/v1/multicasts/")
    fun getMulticasts(
        @Query("individual-group-id") groupId: String,
        @Query("include-individual-group") resolveInclude: Boolean,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int
    ): Deferred<PagedResponse<Multicast>>

    /**
     * Create a generic message
     *
     * @param body contains content of message
     */
    @POST("courier/v1/messaging-messages/")
    fun createMessage(@Body body: PostRequest<PostMessage>): Deferred<Response<Message>>

    /**
     * MessageAckRequest is posted as the body directly, not inside a PostRequest envelope as
     * createMessage does.
     */
    @POST("courier/v1/messaging-messages/{id}/ack/")
    fun acknowledgeMessage(@Path("id") id: String, @Body body: MessageAckRequest): Deferred<Response<Message>>

    /**
     * The channel id goes in the path, and both individual ids are sent as separate query
     * parameters.
     */
    @GET("courier/v1/messaging-channels/{id}/get-profile/")
    fun getChannelProfile(
            @Path("id") id: String,
            @Query("individual-id") individualId: String,
            @Query("profile-individual-id") profileIndividualId: String
    ): Deferred<Response<Profile>>

    /**
     * Retrofit repeats filter[states] once for each list entry, so listOf("a", "b") gives
     * filter[states]=a&filter[states]=b; an empty list adds no parameter.
     */
    @GET("courier/v1/video-channels/")
    fun getVideoChannels(
            @Query("individual-id") individualId: String,
            @Query("filter[states]") states: List<String>
    ): Deferred<ListResponse<VideoChannel>>

    @GET("courier/v1/video-channels/{id}/")
    fun getVideoChannel(@Path("id") id: String): Deferred<Response<VideoChannel>>

    /**
     * Unlike most single-item reads here, the credentials come back unwrapped rather than inside
     * Response.
     */
    @GET("courier/v1/video-channels/{id}/get-credentials/")
    fun getVideoChannelCredentials(
            @Path("id") id: String,
            @Query("individual-id") individualId: String
    ): Deferred<VideoChannelCredentials>

    @GET("courier/v1/video-participants/{id}/")
    fun getVideoParticipant(@Path("id") id: String): Deferred<Response<VideoParticipant>>

    /**
     * The patch body reuses the full VideoParticipant model inside PatchRequest instead of a
     * separate patch type.
     */
    @PATCH("courier/v1/video-participants/{id}/")
    fun updateVideoParticipant(
        @Path("id") id: String,
        @Body body: PatchRequest<VideoParticipant>
    ): Deferred<Response<VideoParticipant>>

    /**
     * Returns the raw OkHttp ResponseBody instead of a converted model, so the caller must read
     * and close it.
     */
    @POST("courier/v1/messaging-attachments/")
    fun createMessagingAttachment(@Body body: PostRequest<PostMessagingAttachment>): Deferred<ResponseBody>

    /**
     * Partial update of the courier user through PatchRequest, using the same path as
     * getCourierUser.
     */
    @PATCH("courier/v1/users/{id}/")
    fun updateCourierUser(
        @Path("id") id: String,
        @Body body: PatchRequest<CourierUser>
    ): Deferred<Response<CourierUser>>

    /**
     * Posts a ProcessUploadRequest to the attachment's process-upload action; as with
     * createMessagingAttachment, the reply is a raw ResponseBody to read and close.
     */
    @POST("courier/v1/messaging-attachments/{id}/process-upload/")
    fun processAttachmentUpload(
            @Path("id") id: String,
            @Body body: ProcessUploadRequest
    ): Deferred<ResponseBody>
}
