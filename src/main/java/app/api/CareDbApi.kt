/*
 * Declares the Retrofit contract for the caredb service: each method maps one HTTP verb and a
 * relative path under caredb/v1 or caredb/v2 to a Deferred result that callers await. Record ids
 * fill the path through @Path, and filters and paging travel as @Query arguments. Writes send a
 * @Body, usually wrapped in PostRequest, PatchRequest or UpdateRequest. Replies mostly come back
 * as Response, ListResponse or PagedResponse models, while upload steps return a raw OkHttp body.
 * The interface holds no state; it needs a Retrofit instance with a base URL, a converter for
 * these models and a call adapter that produces Deferred.
 */
package app.api

import com.melmenex.myhealth.models.UpdateRequest
import com.melmenex.myhealth.models.caredb.Action
import com.melmenex.myhealth.models.caredb.ActionAchievement
import com.melmenex.myhealth.models.caredb.ActionAchievementRequest
import com.melmenex.myhealth.models.caredb.ActionCategory
import com.melmenex.myhealth.models.caredb.ActionReminderDay
import com.melmenex.myhealth.models.caredb.ActionStopRequest
import com.melmenex.myhealth.models.caredb.Article
import com.melmenex.myhealth.models.caredb.Challenge
import com.melmenex.myhealth.models.caredb.ChallengeParticipant
import com.melmenex.myhealth.models.caredb.Goal
import com.melmenex.myhealth.models.caredb.Individual
import com.melmenex.myhealth.models.caredb.IndividualContact
import com.melmenex.myhealth.models.caredb.JournalEntry
import com.melmenex.myhealth.models.caredb.JournalGroup
import com.melmenex.myhealth.models.caredb.MedicationScheduler
import com.melmenex.myhealth.models.caredb.MedicationSchedulerSnoozeReminderRequest
import com.melmenex.myhealth.models.caredb.MedicationSchedulerTakeRequest
import com.melmenex.myhealth.models.caredb.MedicationStatement
import com.melmenex.myhealth.models.caredb.MedicationStatementAttachmentPost
import com.melmenex.myhealth.models.caredb.MedicationStatementPatch
import com.melmenex.myhealth.models.caredb.MedicationStatementPost
import com.melmenex.myhealth.models.caredb.MedicationStatementTakenRequest
import com.melmenex.myhealth.models.caredb.MedicationStatementWeeklySummary
import com.melmenex.myhealth.models.caredb.MedicationTaken
import com.melmenex.myhealth.models.caredb.MedicationTakenPatch
import com.melmenex.myhealth.models.caredb.OrgAppointment
import com.melmenex.myhealth.models.caredb.OrgCarePlan
import com.melmenex.myhealth.models.caredb.OrgObservation
import com.melmenex.myhealth.models.caredb.PatchAction
import com.melmenex.myhealth.models.caredb.PatchGoal
import com.melmenex.myhealth.models.caredb.PostAction
import com.melmenex.myhealth.models.caredb.PostGoal
import com.melmenex.myhealth.models.caredb.PostJournalAttachment
import com.melmenex.myhealth.models.caredb.PostJournalEntry
import com.melmenex.myhealth.models.caredb.PostTodoEntry
import com.melmenex.myhealth.models.caredb.Profile
import com.melmenex.myhealth.models.caredb.TodoEntry
import com.melmenex.myhealth.models.common.ListResponse
import com.melmenex.myhealth.models.common.PagedResponse
import com.melmenex.myhealth.models.common.PagingMeta
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.RawListResponseWithMeta
import com.melmenex.myhealth.models.common.Response

import okhttp3.ResponseBody as UploadResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody as ApiResponse

/**
 * Silences these experimental-feature diagnostics for the whole interface so it builds without
 * those warnings; it has no effect on the requests sent.
 */
@Suppress(
        "EXPERIMENTAL_FEATURE_WARNING",
        "EXPERIMENTAL_API_USAGE",
        "EXPERIMENTAL_OVERRIDE",
        "EXPERIMENTAL_IS_NOT_ENABLED")
/**
 * Kotlin fills in default arguments before Retrofit sees the call, so a default such as thumbnail
 * = true is always sent unless the caller overrides it. A null argument makes Retrofit leave that
 * query parameter out entirely.
 */
interface CareDbApi {

    /** Individual **/
    @GET("caredb/v1/individuals/{id}/")
    fun getIndividualAsync(
            @Path("id") id: String,
            @Query("include-photo") include: Boolean? = null,
            @Query("include-photo-link") includePhotoLink: Boolean? = null
    ): Deferred<Response<Individual>>

    /**
     * Sends whatever UpdateRequest carries as a PATCH to the path that getIndividualAsync reads.
     * The reply is parsed as an Individual, so callers can use it without fetching again.
     */
    @PATCH("caredb/v1/individuals/{id}/")
    fun updateIndividual (
            @Path("id") id: String,
            @Body request: UpdateRequest
    ): Deferred<Response<Individual>>

    /**
     * individual-id is non-null, so every call sends it; contacts cannot be listed without naming
     * an individual.
     */
    @GET("caredb/v1/individual-contacts/")
    fun getIndividualContacts (
            @Query("individual-id") individualId: String
    ): Deferred<ListResponse<IndividualContact>>

    /** Profile **/
    @GET("caredb/v1/profiles/")
    fun getProfiles(
            @Query("individual-ids") individualIds: ArrayList<String>
    ): Deferred<ListResponse<Profile>>

    /**
     * Plain fetch by id with no extra query, unlike getIndividualAsync, which has photo options.
     */
    @GET("caredb/v1/profiles/{id}/")
    fun getProfile(@Path("id") id: String): Deferred<Response<Profile>>

    /**
     * UploadResponse is okhttp3.ResponseBody, so no converter runs on the reply. The caller must
     * read what it needs from the body and close it, or the connection is not released.
     */
    @GET("caredb/v1/profiles/{id}/get-upload-url/")
    fun getProfileUploadUrl(@Path("id") id: String): Deferred<UploadResponse>

    /**
     * Posts with no body for the same profile id. Like the upload-URL call, it yields an unparsed
     * body that must be consumed and closed.
     */
    @POST("caredb/v1/profiles/{id}/process-upload/")
    fun processProfileUpload(@Path("id") id: String): Deferred<UploadResponse>

    /**
     * ApiResponse is the same okhttp3.ResponseBody type under another alias, so the same
     * read-and-close duty applies.
     */
    @POST("caredb/v1/profiles/{id}/remove-photo/")
    fun removeProfilePhoto(@Path("id") id: String): Deferred<ApiResponse>

    /** Action/action categories **/
    @GET("caredb/v1/actions/")
    fun getActionsAsync(
            @Query("individual-id") individualId: String,
            @Query("week-of") weekOf: String? = null,
            @Query("filter[care-plan-id]") carePlanId: String? = null
    ): Deferred<ListResponse<Action>>

    /**
     * The PostAction payload must be wrapped in PostRequest. The created Action is read from the
     * reply rather than built locally.
     */
    @POST("caredb/v1/actions/")
    fun createAction (@Body request: PostRequest<PostAction>): Deferred<Response<Action>>

    /**
     * A null weekOf drops the week-of parameter. Any non-null string is sent as given, because
     * this interface does no date formatting.
     */
    @GET("caredb/v1/actions/{id}/")
    fun getActionAsync(
            @Path("id") id: String,
            @Query("week-of") weekOf: String? = null
    ): Deferred<Response<Action>>

    /**
     * Partial update: only what PatchRequest<PatchAction> carries is sent, and the reply holds the
     * resulting Action.
     */
    @PATCH("caredb/v1/actions/{id}/")
    fun patchAction(
            @Path("id") id: String,
            @Body request: PatchRequest<PatchAction>
    ): Deferred<Response<Action>>

    /**
     * Stopping is a POST to a sub-path with its own request type rather than a PATCH of the
     * action, and it still returns the Action.
     */
    @POST("caredb/v1/actions/{id}/stop-action/")
    fun stopAction (
            @Path("id") id: String,
            @Body request: ActionStopRequest
    ): Deferred<Response<Action>>

    /**
     * Writes go to the v2 path, while the history of the same achievements is read from the v1
     * action-daily-achievements collection below.
     */
    @POST("caredb/v2/actions/{id}/set-daily-achievement/")
    fun setActionDailyAchievement(
            @Path("id") id: String,
            @Body request: ActionAchievementRequest
    ): Deferred<Response<Action>>

    /**
     * The date bounds and paging are all optional. For example, offset 20 and limit 10 append
     * page[offset]=20&page[limit]=10 after action-id, and any null argument is simply omitted.
     */
    @GET("caredb/v1/action-daily-achievements/")
    fun getActionDailyAchievementHistoryAsync(
            @Query("action-id") actionId: String,
            @Query("filter[date][gte]") dateGte: String? = null,
            @Query("filter[date][lt]") dateLt: String? = null,
            @Query("page[offset]") offset: Int? = null,
            @Query("page[limit]") limit: Int? = null
    ): Deferred<PagedResponse<ActionAchievement>>

    /**
     * Fetches reminder days for one individual; the individual-id parameter is required.
     */
    @GET("caredb/v1/action-reminder-days/")
    fun getActionReminderDays(
            @Query("individual-id") individualId: String
    ): Deferred<ListResponse<ActionReminderDay>>

    /**
     * With a null filterName, the request goes out with no query string at all.
     */
    @GET("caredb/v1/action-categories/")
    fun getActionCategoriesAsync(
            @Query("filter[name]") filterName: String? = null
    ): Deferred<ListResponse<ActionCategory>>


    /** Journal/journal attachments **/
    @GET("caredb/v1/journal-entries/")
    fun getJournalEntriesAsync(
            @Query("individual-id") individualId: String,
            @Query("end-time") endTime: String,
            @Query("start-time") startTime: String? = null,
            @Query("thumbnail") thumbnail: Boolean = true,
            @Query("page[limit]") limit: Int? = null
    ): Deferred<PagedResponse<JournalEntry>>

    /**
     * Creates the entry from a PostRequest<PostJournalEntry> and returns the stored JournalEntry.
     */
    @POST("caredb/v1/journal-entries/")
    fun createJournalEntry (
            @Body request: PostRequest<PostJournalEntry>
    ): Deferred<Response<JournalEntry>>

    /**
     * thumbnail defaults to true, so it is sent on every call unless the caller passes false.
     */
    @GET("caredb/v1/journal-entries/{id}/")
    fun getJournalEntryAsync(
            @Path("id") id: String,
            @Query("thumbnail") thumbnail: Boolean = true
    ): Deferred<Response<JournalEntry>>

    /**
     * Uses the untyped UpdateRequest, the same body type that updateIndividual and updateTodoEntry
     * use, rather than a PatchRequest.
     */
    @PATCH("caredb/v1/journal-entries/{id}/")
    fun updateJournalEntry(
            @Path("id") id: String,
            @Body request: UpdateRequest
    ): Deferred<Response<JournalEntry>>

    /**
     * The result type is Unit, so a caller learns only whether the call succeeded or threw.
     */
    @DELETE("caredb/v1/journal-entries/{id}/")
    fun deleteJournalEntry(@Path("id") id: String): Deferred<Unit>

    /**
     * The body is posted as PostJournalAttachment without a PostRequest wrapper, unlike the
     * medication attachment call. The reply is a raw body that the caller must read and close.
     */
    @POST("caredb/v1/journal-attachments/")
    fun createJournalAttachment(
            @Body request: PostJournalAttachment
    ): Deferred<UploadResponse>

    /**
     * Second step for an attachment that already has an id. It sends no body and returns a raw
     * body that must be closed.
     */
    @POST("caredb/v1/journal-attachments/{id}/process-upload/")
    fun processJournalAttachmentUpload(
            @Path("id") id: String
    ): Deferred<UploadResponse>

    /**
     * Removes one attachment by id and yields Unit.
     */
    @DELETE("caredb/v1/journal-attachments/{id}/")
    fun deleteJournalAttachment(@Path("id") id: String): Deferred<Unit>

    /**
     * Takes no filters or paging, so every call returns the same list for the current
     * authorization.
     */
    @GET("caredb/v1/journal-groups/")
    fun getJournalGroups(): Deferred<ListResponse<JournalGroup>>


    /** Medications/Medication Taken/Scheduler **/
    @GET("caredb/v1/medication-statements/")
    fun getMedicationsAsync(
            @Query("ui-only") uiOnly: Boolean = true,
            @Query("individual-id") individualId: String,
            @Query("thumbnail") thumbnail: Boolean = true,
            @Query("include[scheduler-details-for-date]") showSchedulerDetailsForDate: String? = null,
            @Query("filter[care-plan-id]") carePlanId: String? = null
    ): Deferred<ListResponse<MedicationStatement>>

    /**
     * uiOnly and thumbnail default to true and are always sent. The scheduler-details date is
     * added only when it is non-null.
     */
    @GET("caredb/v1/medication-statements/{id}/")
    fun getMedicationAsync(
            @Path("id") id: String,
            @Query("ui-only") uiOnly: Boolean = true,
            @Query("thumbnail") thumbnail: Boolean = true,
            @Query("include[scheduler-details-for-date]") showSchedulerDetailsForDate: String? = null
    ): Deferred<Response<MedicationStatement>>

    /**
     * Deletes by id and yields Unit.
     */
    @DELETE("caredb/v1/medication-statements/{id}/")
    fun deleteMedicationStatement(@Path("id") id: String): Deferred<Unit>

    /**
     * weekOf is required. The reply is parsed straight into MedicationStatementWeeklySummary, with
     * no Response wrapper around it.
     */
    @GET("caredb/v1/medication-statements/{id}/weekly-summary/")
    fun getMedicationStatementWeeklySummary(
            @Path("id") id: String,
            @Query("week-of") weekOf: String
    ): Deferred<MedicationStatementWeeklySummary>

    /**
     * Patches through the v2 path, while create, read and delete for statements use v1.
     */
    @PATCH("caredb/v2/medication-statements/{id}/")
    fun patchMedicationStatement(
            @Path("id") id: String,
            @Body request: PatchRequest<MedicationStatementPatch>
    ): Deferred<Response<MedicationStatement>>

    /**
     * Wraps the new statement in PostRequest and returns the stored MedicationStatement.
     */
    @POST("caredb/v1/medication-statements/")
    fun createMedicationStatement(
            @Body request: PostRequest<MedicationStatementPost>
    ): Deferred<Response<MedicationStatement>>

    /**
     * Records a dose against a statement id. The result is a MedicationTaken record, not the
     * updated statement.
     */
    @POST("caredb/v1/medication-statements/{id}/taken/")
    fun takeMedicationStatement(
            @Path("id") id: String,
            @Body request: MedicationStatementTakenRequest
    ): Deferred<Response<MedicationTaken>>

    /**
     * A null medicationStatementId drops that filter, leaving only individual-id. The offset and
     * limit arguments are added only when they are non-null.
     */
    @GET("caredb/v1/medication-taken-medications/")
    fun getMedicationTakensAsync(
            @Query("individual-id") individualId: String,
            @Query("filter[medication-statement-id]") medicationStatementId: String? = null,
            @Query("page[offset]") offset: Int? = null,
            @Query("page[limit]") limit: Int? = null
    ): Deferred<PagedResponse<MedicationTaken>>

    /**
     * Records a dose through a scheduler id instead of a statement id and returns the same
     * MedicationTaken type as takeMedicationStatement.
     */
    @POST("caredb/v1/medication-schedulers/{id}/taken/")
    fun takeMedicationSchedulerDose(
            @Path("id") id: String,
            @Body medicationSchedulerTakeRequest: MedicationSchedulerTakeRequest
    ): Deferred<Response<MedicationTaken>>

    /**
     * The reply is Unit, so the changed record is not returned. A caller needing the new state has
     * to fetch it again, for example through getMedicationTakensAsync.
     */
    @PATCH("caredb/v1/medication-taken-medications/{id}/")
    fun patchMedicationTaken(
            @Path("id") id: String,
            @Body medicationTakenPatch: PatchRequest<MedicationTakenPatch>
    ): Deferred<Unit>

    /**
     * Snoozes a scheduler's reminder. The reply holds the MedicationScheduler, which lets the
     * caller refresh its reminder state.
     */
    @POST("caredb/v1/medication-schedulers/{id}/snooze-reminder/")
    fun snoozeMedicationScheduler(
            @Path("id") id: String,
            @Body request: MedicationSchedulerSnoozeReminderRequest
    ): Deferred<Response<MedicationScheduler>>

    /**
     * Unlike createJournalAttachment, this body is wrapped in PostRequest. The reply is still an
     * unparsed body that must be closed.
     */
    @POST("caredb/v1/medication-statement-attachments/")
    fun createMedicationStatementAttachment(
            @Body request: PostRequest<MedicationStatementAttachmentPost>
    ): Deferred<UploadResponse>

    /**
     * Posts with no body for an attachment id and returns a raw body that the caller must close.
     */
    @POST("caredb/v1/medication-statement-attachments/{id}/process-upload/")
    fun processMedicationStatementAttachmentUpload(
            @Path("id") id: String
    ) : Deferred<UploadResponse>

    /**
     * Deletes one attachment by id and yields Unit.
     */
    @DELETE("caredb/v1/medication-statement-attachments/{id}/")
    fun deleteMedicationStatementAttachment(
            @Path("id") id: String
    ) : Deferred<Unit>

    /** Care Plans/Challenges/Appointments/Observations **/
    @GET("caredb/v1/org-care-plans/")
    fun getOrgSynoDor (
            @Query("individual-id") individualId: String,
            @Query("filter[status]") status: String?
    ): Deferred<ListResponse<OrgCarePlan>>

    /**
     * Fetches one care plan by id with no query parameters.
     */
    @GET("caredb/v1/org-care-plans/{id}/")
    fun getOrgCarePlan (@Path("id") id: String): Deferred<Response<OrgCarePlan>>

    /**
     * Lists challenges for the given individual; the individual-id parameter is required.
     */
    @GET("caredb/v1/challenges/")
    fun getChallenges (
            @Query("individual-id") individualId: String
    ): Deferred<ListResponse<Challenge>>

    /**
     * Needs both the challenge id and individual-id, so the path alone does not select the reply.
     */
    @GET("caredb/v1/challenges/{id}/")
    fun getChallenge(
            @Path("id") id: String,
            @Query("individual-id") individualId: String
    ): Deferred<Response<Challenge>>

    /**
     * offset has no default and must always be given, while limit is optional. The reply carries
     * PagingMeta alongside the raw list so that callers can page.
     */
    @GET("caredb/v1/challenges/{id}/get-participants/")
    fun getChallengeParticipantsAsync(
            @Path("id") id: String,
            @Query("individual-id") individualId: String,
            @Query("page[offset]") offset: Int,
            @Query("page[limit]") limit: Int? = null
    ): Deferred<RawListResponseWithMeta<ChallengeParticipant, PagingMeta>>

    /**
     * Each list element becomes its own repeated parameter. For example, cmpStartTimes of two
     * strings a and b yields filter[cmp-start-time]=a&filter[cmp-start-time]=b, and a null list
     * adds nothing.
     */
    @GET("caredb/v1/org-appointments/")
    fun getOrgAppointmentsAsync (
            @Query("filter[individual-id]") individualId: String,
            @Query("filter[cmp-start-time]") cmpStartTimes: List<String>? = null,
            @Query("filter[cmp-end-time]") cmpEndTimes: List<String>? = null,
            @Query("sort") sort: List<String>? = null
    ): Deferred<ListResponse<OrgAppointment>>

    /**
     * Fetches a single appointment by id.
     */
    @GET("caredb/v1/org-appointments/{id}/")
    fun getOrgAppointment (@Path("id") id: String): Deferred<Response<OrgAppointment>>

    /**
     * diagnostic defaults to true, so the diagnostic filter is always sent unless the caller
     * passes false. Paging takes only an offset here.
     */
    @GET("caredb/v1/org-observations/")
    fun getOrgObservationsAsync (
            @Query("filter[patient-id]") patientId: String,
            @Query("page[offset]") offset: Int? = null,
            @Query("filter[is-diagnostic-result]") diagnostic: Boolean = true
    ): Deferred<ListResponse<OrgObservation>>

    /** Todo entries **/
    @GET("caredb/v1/todo-entries/")
    fun getTodoEntriesAsync (
            @Query("individual-id") individualId: String,
            @Query("filter[include-done]") includeDone: Boolean? = null,
            @Query("filter[care-plan-id]") carePlanId: String? = null,
            @Query("sort") sort: String = "-due-time"
    ): Deferred<ListResponse<TodoEntry>>

    @POST("caredb/v1/todo-entries/")
    fun createTodoEntry (@Body request: PostRequest<PostTodoEntry>): Deferred<Response<TodoEntry>>

    @GET("caredb/v1/todo-entries/{id}/")
    fun getTodoEntry (@Path("id") id: String): Deferred<Response<TodoEntry>>

    /**
     * The body comes before the id in the parameter list. Retrofit binds arguments by annotation,
     * so the order matters only to callers who pass arguments by position.
     */
    @PATCH("caredb/v1/todo-entries/{id}/")
    fun updateTodoEntry (
            @Body request: UpdateRequest,
            @Path("id") id: String
    ): Deferred<Response<TodoEntry>>

    /**
     * Deletes by id and yields Unit.
     */
    @DELETE("caredb/v1/todo-entries/{id}/")
    fun deleteTodoEntry (@Path("id") id: String): Deferred<Unit>

    /** Articles/Goals **/
    @GET("caredb/v1/articles/")
    fun getArticlesAsync (
            @Query("individual-id") individualId: String,
            @Query("page[limit]") limit: Int = 100,
            @Query("sort") sort: String = "-assigned-date"
    ): Deferred<ListResponse<Article>>

    /**
     * includeViewStats defaults to true and is sent on every call, alongside the required
     * individual-id.
     */
    @GET ("caredb/v1/articles/{id}/")
    fun getArticleAsync (
            @Path("id") id: String,
            @Query("individual-id") individualId: String,
            @Query("include-view-stats") includeViewStats: Boolean = true
    ): Deferred<Response<Article>>

    /**
     * uiCategory is required. limit is nullable but has no default, so callers must pass it
     * explicitly, and a null limit leaves page[limit] out.
     */
    @GET("caredb/v2/goals/")
    fun getGoals (
            @Query("individual-id") individualId: String,
            @Query("filter[ui-category]") uiCategory: String,
            @Query("page[limit]") limit: Int?
    ): Deferred<ListResponse<Goal>>

    /**
     * Goals use the v2 paths. The new goal is wrapped in PostRequest.
     */
    @POST("caredb/v2/goals/")
    fun createGoal (@Body request: PostRequest<PostGoal>): Deferred<Response<Goal>>

    /**
     * Reads a single Goal by id.
     */
    @GET("caredb/v2/goals/{id}")
    fun getGoal (@Path("id") id: String): Deferred<Response<Goal>>

    /**
     * Partial update through PatchRequest<PatchGoal>, returning the resulting Goal.
     */
    @PATCH("caredb/v2/goals/{id}/")
    fun patchGoal (
            @Path("id") id: String,
            @Body request: PatchRequest<PatchGoal>
    ): Deferred<Response<Goal>>

    /**
     * Deletes a goal by id and yields Unit.
     */
    @DELETE("caredb/v2/goals/{id}/")
    fun deleteGoal(@Path("id") id: String): Deferred<Unit>

}
