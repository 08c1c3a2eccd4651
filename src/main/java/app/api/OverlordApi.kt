/*
 * Declares the Retrofit endpoints of the overlord interview service: listing interviews for an
 * individual, reading and answering interview questions, stepping back to a previous question,
 * retaking an interview profile and dismissing an interview. Answering and stepping back both
 * return the question wrapped in an OptionalRecord inside a RawResponse, so one handler can read
 * either reply.
 */
package app.api

import com.melmenex.myhealth.models.common.OptionalRecord
import com.melmenex.myhealth.models.common.PagedResponse
import com.melmenex.myhealth.models.common.RawResponse
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.overlord.Interview
import com.melmenex.myhealth.models.overlord.InterviewAnswer
import com.melmenex.myhealth.models.overlord.InterviewQuestion
import com.melmenex.myhealth.models.overlord.InterviewRetakeRequest

import kotlinx.coroutines.Deferred

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OverlordApi {

    /**
     * includeQuestions is always sent, false unless the caller passes true, while each nullable
     * filter left null is dropped from the URL by Retrofit.
     */
    @GET("overlord/v1/interviews/")
    fun getInterviewsAsync(
        @Query("filter[individual-id]") individualId: String,
        @Query("include-questions") includeQuestions: Boolean = false,
        @Query("filter[state]") state: String? = null,
        @Query("filter[auto-open]") autoOpen: Boolean? = null,
        @Query("filter[profile-name]") profileName: String? = null,
        @Query("filter[organization-id]") organizationId: String? = null
    ): Deferred<PagedResponse<Interview>>

    @GET("overlord/v1/interview-questions/{id}/")
    fun getInterviewQuestion(@Path("id") id: String): Deferred<Response<InterviewQuestion>>

    @POST("overlord/v1/interview-questions/{id}/answer/")
    fun answerInterviewQuestion(
        @Path("id") questionId: String,
        @Body body: InterviewAnswer
    ): Deferred<RawResponse<OptionalRecord<InterviewQuestion>>>

    @GET("overlord/v1/interview-questions/{id}/get-previous/")
    fun getPreviousInterviewQuestion(
        @Path("id") questionId: String
    ): Deferred<RawResponse<OptionalRecord<InterviewQuestion>>>

    /**
     * The path takes an interview profile id, not an interview id, and the reply is an Interview.
     */
    @POST("overlord/v1/interview-profiles/{id}/retake/")
    fun retakeInterview(
        @Path("id") interviewProfileId: String,
        @Body body: InterviewRetakeRequest
    ): Deferred<Response<Interview>>

    /**
     * The default body is an empty Gson JsonObject, so the POST still carries a JSON body when the
     * caller supplies none.
     */
    @POST("overlord/v1/interviews/{id}/dismiss/")
    fun dismissInterviewAsync(
        @Path("id") interviewId: String,
        @Body body: JsonElement = JsonObject()
    ): Deferred<Response<Interview>>
}
