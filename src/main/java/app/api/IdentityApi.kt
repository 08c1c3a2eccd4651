/*
 * Declares the identity service endpoints as a Retrofit interface: sign-up and its confirmation,
 * login, token refresh, logout, password reset and change, users, service documents, organization
 * codes, archive requests, check-ins, feedback and shared individuals. Most calls return a
 * Deferred to await from a coroutine; refreshToken alone returns a Retrofit Call. ApiErrors reads
 * error bodies in two shapes: the generic ErrorResponse, and the LoginErrorResponse parsed by
 * toLoginErrorResponse.
 */
package app.api

import com.melmenex.myhealth.models.common.ListResponse
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.identity.ArchiveRequest
import com.melmenex.myhealth.models.identity.ArchiveRequestPost
import com.melmenex.myhealth.models.identity.ConfirmForgotPasswordRequest
import com.melmenex.myhealth.models.identity.ConfirmForgotPasswordResponse
import com.melmenex.myhealth.models.identity.ConfirmSignUpRequest
import com.melmenex.myhealth.models.identity.ConfirmSignUpResponse
import com.melmenex.myhealth.models.identity.CreateAccountRequest
import com.melmenex.myhealth.models.identity.ForgotPasswordRequest
import com.melmenex.myhealth.models.identity.LoginRequest
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.models.identity.LogoutRequest
import com.melmenex.myhealth.models.identity.OrganizationCodeInfo
import com.melmenex.myhealth.models.identity.PasswordValidationRule
import com.melmenex.myhealth.models.identity.PostFeedbackComment
import com.melmenex.myhealth.models.identity.RefreshTokenRequest
import com.melmenex.myhealth.models.identity.ResendVerifyEmailRequest
import com.melmenex.myhealth.models.identity.ServiceDocument
import com.melmenex.myhealth.models.identity.UserCheckin
import com.melmenex.myhealth.models.sharing.SharedIndividual
import com.melmenex.myhealth.models.sharing.SharingRequest
import com.melmenex.myhealth.models.user.ChangePasswordRequest
import com.melmenex.myhealth.models.user.UserResponse
import com.melmenex.myhealth.models.user.UserUpdateRequest
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Identity service API calls.
 */
interface IdentityApi {
    /**
     * Every login request carries this fixed agreements opt-in header in addition to the
     * LoginRequest body.
     */
    @Headers(
            "X-Melmenex-Agreements-Opt-In: 1"
    )
    @POST("identity/v1/login/")
    fun login(@Body body: LoginRequest): Deferred<LoginResponse>

    @POST("identity/v1/confirm-sign-up/")
    fun confirmSignUp(@Body request: ConfirmSignUpRequest): Deferred<ConfirmSignUpResponse>

    /**
     * The reply is kept as an untyped JsonElement, as with forgotPassword and resendVerifyEmail.
     */
    @POST("identity/v1/sign-up/")
    fun signUp(@Body request: CreateAccountRequest): Deferred<JsonElement>

    @POST("identity/v1/confirm-forgot-password/")
    fun confirmForgotPassword(@Body request: ConfirmForgotPasswordRequest): Deferred<ConfirmForgotPasswordResponse>

    @POST("identity/v1/forgot-password/")
    fun forgotPassword(@Body request: ForgotPasswordRequest): Deferred<JsonElement>

    @POST("identity/v1/resend-verify-email/")
    fun resendVerifyEmail(@Body request: ResendVerifyEmailRequest): Deferred<JsonElement>

    /**
     * Returns a Call rather than a Deferred, so it can be run with execute() or enqueue() outside
     * a coroutine; each Call instance can be executed only once.
     */
    @POST("identity/v1/refresh-token/")
    fun refreshToken(@Body body: RefreshTokenRequest): Call<LoginResponse>

    @POST("identity/v1/logout/")
    fun logout(@Body body: LogoutRequest): Deferred<ResponseBody>

    /**
     * latest is always sent as true or false, while organization-code and referral-code are
     * omitted when null.
     */
    @GET("identity/v1/service-documents/")
    fun getServiceDocuments(
            @Query("latest") latestOnly: Boolean,
            @Query("organization-code") organizationCode: String?,
            @Query("referral-code") referralCode: String?
    ): Deferred<ListResponse<ServiceDocument>>

    /**
     * Get information for an organization code.
     */
    @GET("identity/v1/organization-code-info/{code}/")
    fun getOrganizationCodeInfo(
        @Path("code") code: String
    ): Deferred<Response<OrganizationCodeInfo>>

    /**
     * The response is a bare JSON array, decoded straight into a List with no ListResponse
     * wrapper.
     */
    @GET("identity/v1/password-validation-rules/")
    fun getPasswordValidationRules(): Deferred<List<PasswordValidationRule>>

    @PATCH("identity/v1/users/{id}/")
    fun updateUser(
            @Path("id") id: String,
            @Body request: UserUpdateRequest
    ): Deferred<UserResponse>

    @POST("identity/v1/users/{id}/change-password/")
    fun changePassword(
            @Path("id") id: String,
            @Body request: ChangePasswordRequest
    ): Deferred<JsonElement>

    /**
     * withRoles defaults to true, so with-roles=true is sent unless the caller passes false.
     */
    @GET("identity/v1/users/{id}/")
    fun getUserAsync(
            @Path("id") id: String,
            @Query("with-roles") withRoles: Boolean = true
    ): Deferred<UserResponse>

    /**
     * The archive payload goes inside a PostRequest envelope, and the created ArchiveRequest comes
     * back wrapped in Response.
     */
    @POST("identity/v1/archive-requests/")
    fun createArchiveRequest(
        @Body request: PostRequest<ArchiveRequestPost>
    ): Deferred<Response<ArchiveRequest>>

    /**
     * With no argument, the body defaults to a user-checkins record holding a default UserCheckin;
     * Kotlin fills in the default before Retrofit builds the request.
     */
    @POST("identity/v1/user-checkins/")
    fun createUserCheckinAsync(
            @Body request: PostRequest<UserCheckin> = PostRequest(PostRecord("user-checkins", UserCheckin()))
    ): Deferred<Unit>

    @POST("identity/v1/feedback-comments/")
    fun createFeedbackComment(
            @Body request: PostRequest<PostFeedbackComment>
    ): Deferred<JsonElement>

    @GET("identity/v1/shared-individuals/")
    fun getSharedIndividuals(
        @Query("individual-id") targetIndividualId: String
    ): Deferred<ListResponse<SharedIndividual>>

    /**
     * The userId value fills the id segment of the shared-individuals path, and the reply carries
     * no payload.
     */
    @DELETE("identity/v1/shared-individuals/{id}/")
    fun deleteSharedIndividual(@Path("id") userId: String): Deferred<Unit>

    /**
     * Creates a sharedIndividual
     *
     * @param request sharing request body
     */
    @POST("identity/v1/shared-individuals/")
    fun createSharedIndividual(
        @Body request: SharingRequest
    ): Deferred<JsonElement>
}
