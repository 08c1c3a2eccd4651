/*
 * Declares the Retrofit endpoints of the integrator service: device registration and Bluetooth
 * data upload, OAuth links, nutrition search, logs, goals, favorites, meals and meal plans,
 * exposome location updates, and smart meter and BodyTrace maps. Retrofit turns each method into
 * an HTTP call whose relative path is resolved against the base URL of the Retrofit instance that
 * builds this interface, and the Deferred return types need a coroutine call adapter registered on
 * that instance. Create calls wrap their attributes in PostRequest and update calls in
 * PatchRequest, while action endpoints such as hide, log-meal, log-plan and update-location take
 * their request object bare. Some calls skip a typed model and read the reply as a raw
 * JsonElement.
 */
package app.api

import com.melmenex.myhealth.models.common.ListResponse
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.RawListResponse
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.devices.BleDataAttributes
import com.melmenex.myhealth.models.devices.BleDataMultiValuesAttributes
import com.melmenex.myhealth.models.devices.BleDataResponse
import com.melmenex.myhealth.models.devices.DeviceAttributes
import com.melmenex.myhealth.models.integrator.NutritionFavorite
import com.melmenex.myhealth.models.integrator.NutritionFavoritePost
import com.melmenex.myhealth.models.integrator.NutritionItemLookup
import com.melmenex.myhealth.models.integrator.NutritionLog
import com.melmenex.myhealth.models.integrator.NutritionLogMealPlanRequest
import com.melmenex.myhealth.models.integrator.NutritionLogMealRequest
import com.melmenex.myhealth.models.integrator.NutritionLogOccasion
import com.melmenex.myhealth.models.integrator.NutritionLogPatch
import com.melmenex.myhealth.models.integrator.NutritionLogPost
import com.melmenex.myhealth.models.integrator.NutritionLogSummary
import com.melmenex.myhealth.models.integrator.NutritionLoggedItem
import com.melmenex.myhealth.models.integrator.NutritionLoggedItemHideRequest
import com.melmenex.myhealth.models.integrator.NutritionMeal
import com.melmenex.myhealth.models.integrator.NutritionMealPatch
import com.melmenex.myhealth.models.integrator.NutritionMealPlan
import com.melmenex.myhealth.models.integrator.NutritionMealPlanPatch
import com.melmenex.myhealth.models.integrator.NutritionMealPlanPost
import com.melmenex.myhealth.models.integrator.NutritionMealPost
import com.melmenex.myhealth.models.integrator.NutritionNutrientsGoal
import com.melmenex.myhealth.models.integrator.NutritionNutrientsGoalPatch
import com.melmenex.myhealth.models.integrator.NutritionQuery
import com.melmenex.myhealth.models.integrator.NutritionSearch
import com.melmenex.myhealth.models.integrator.NutritionUserItem
import com.melmenex.myhealth.models.integrator.NutritionUserItemPost
import com.melmenex.myhealth.models.integrator.OauthStartRequest
import com.melmenex.myhealth.models.integrator.OauthStartResponse
import com.melmenex.myhealth.models.integrator.OauthType
import com.melmenex.myhealth.models.integrator.exposomes.UpdateLocationRequest
import com.melmenex.myhealth.models.integrator.ltemaps.BodyTraceMap
import com.melmenex.myhealth.models.integrator.ltemaps.BodyTraceMapPost
import com.melmenex.myhealth.models.integrator.ltemaps.SmartMeterMap
import com.melmenex.myhealth.models.integrator.ltemaps.SmartMeterMapPost

import kotlinx.coroutines.Deferred

import com.google.gson.JsonElement

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The Integrator API, with endpoints for devices, nutrition, and so on.
 */
interface IntegratorApi {

    /**
     * The reply is read as an untyped JsonElement, so callers must pull any fields they need out
     * of the JSON themselves.
     */
    @POST("integrator/v1/devices/")
    fun createDevice(@Body body: PostRequest<DeviceAttributes>): Deferred<JsonElement>

    /**
     * The device to remove is named only by the device-id query parameter; the path segment is
     * fixed and never changes with the argument, so passing an id here does not alter the URL
     * path.
     */
    @DELETE("integrator/v1/devices/00000000-0000-0000-0000-000000000000/")
    fun deleteDevice(@Query("device-id") id: String): Deferred<JsonElement>

    /**
     * This and uploadBleMultiValuesData post to the same endpoint and return the same
     * BleDataResponse; they differ only in the attribute type serialized into the PostRequest
     * body.
     */
    @POST("integrator/v1/device-bledata/")
    fun uploadBleData(@Body body: PostRequest<BleDataAttributes>): Deferred<BleDataResponse>

    @POST("integrator/v1/device-bledata/")
    fun uploadBleMultiValuesData(@Body body: PostRequest<BleDataMultiValuesAttributes>): Deferred<BleDataResponse>

    /**
     * Retrofit sends each entry of includes as its own repeated includes query parameter, and an
     * empty list adds none; here the path id is a device id, whereas startOauth and deleteOauth
     * put an OAuth type id in the same slot.
     */
    @GET("integrator/v1/oauth/{id}/types/")
    fun getOauthTypes(
        @Path("id") deviceId: String,
        @Query("filter[type]") deviceType: String,
        @Query("includes") includes: List<String>
    ): Deferred<RawListResponse<OauthType>>

    @POST("integrator/v1/oauth/{id}/start/")
    fun startOauth(@Path("id") typeId: String, @Body body: OauthStartRequest): Deferred<OauthStartResponse>

    /**
     * The OAuth type goes in the type query parameter alongside the type id in the path.
     */
    @DELETE("integrator/v1/oauth/{id}/")
    fun deleteOauth(@Path("id") typeId: String, @Query("type") oauthType: String): Deferred<Unit>

    // Item lookup

    @POST("integrator/v1/nutrition-searches/")
    fun searchNutrition(@Body data: PostRequest<NutritionSearch>): Deferred<Response<NutritionQuery>>

    /**
     * Returns the same NutritionQuery model as searchNutrition, and getNutritionQuery below reads
     * one by its id.
     */
    @POST("integrator/v1/nutrition-item-lookups/")
    fun lookUpNutritionItem(@Body data: PostRequest<NutritionItemLookup>): Deferred<Response<NutritionQuery>>

    /**
     * Reads back a NutritionQuery by id, such as one whose id came from searchNutrition or
     * lookUpNutritionItem.
     */
    @GET("integrator/v1/nutrition-queries/{id}/")
    fun getNutritionQuery(@Path("id") id: String): Deferred<Response<NutritionQuery>>

    // Logs

    @GET("integrator/v1/nutrition-logs/")
    fun getNutritionLogs(
        @Query("individual-id") individualId: String,
        @Query("filter[entry-date]") entryDate: String
    ): Deferred<ListResponse<NutritionLog>>

    /**
     * Deleting with deleteNutritionLog returns Unit, so a caller that needs the removed record
     * must read it with getNutritionLog first.
     */
    @POST("integrator/v1/nutrition-logs/")
    fun createNutritionLog(@Body data: PostRequest<NutritionLogPost>): Deferred<Response<NutritionLog>>

    @GET("integrator/v1/nutrition-logs/{id}/")
    fun getNutritionLog(@Path("id") id: String): Deferred<Response<NutritionLog>>

    /**
     * Only the fields carried in the PatchRequest are sent; the reply holds the log as the server
     * returns it after the change.
     */
    @PATCH("integrator/v1/nutrition-logs/{id}/")
    fun updateNutritionLog(
        @Path("id") id: String,
        @Body data: PatchRequest<NutritionLogPatch>
    ): Deferred<Response<NutritionLog>>

    @DELETE("integrator/v1/nutrition-logs/{id}/")
    fun deleteNutritionLog(@Path("id") id: String): Deferred<Unit>

    @GET("integrator/v1/nutrition-log-occasions/")
    fun getNutritionLogOccasions(): Deferred<ListResponse<NutritionLogOccasion>>

    /**
     * Unlike getNutritionLogs, which filters with filter[entry-date], the date here goes in a
     * plain entry-date parameter, so the two query names must not be swapped.
     */
    @GET("integrator/v1/nutrition-log-summaries/")
    fun getNutritionLogSummaries(
        @Query("individual-id") individualId: String,
        @Query("entry-date") entryDate: String
    ): Deferred<ListResponse<NutritionLogSummary>>

    /**
     * The nutrient goal endpoints, this one and the two below, sit under integrator/v2, while
     * every other nutrition path in this interface uses v1.
     */
    @GET("integrator/v2/nutrition-nutrients-goals/")
    fun getNutritionNutrientsGoals(
        @Query("individual-id") individualId: String
    ): Deferred<ListResponse<NutritionNutrientsGoal>>

    @GET("integrator/v2/nutrition-nutrients-goals/{id}/")
    fun getNutritionNutrientsGoal(
        @Path("id") id: String
    ): Deferred<Response<NutritionNutrientsGoal>>

    @PATCH("integrator/v2/nutrition-nutrients-goals/{id}/")
    fun updateNutritionNutrientsGoal(
        @Path("id") id: String,
        @Body data: PatchRequest<NutritionNutrientsGoalPatch>
    ): Deferred<Response<NutritionNutrientsGoal>>

    // User items

    @POST("integrator/v1/nutrition-user-items/")
    fun createNutritionUserItem(@Body data: PostRequest<NutritionUserItemPost>): Deferred<Response<NutritionUserItem>>

    // Favorite items

    @GET("integrator/v1/nutrition-favorite-items/")
    fun getNutritionFavoriteItems(
        @Query("individual-id") individualId: String
    ): Deferred<ListResponse<NutritionFavorite>>

    /**
     * Created favorites can be removed by id with deleteNutritionFavoriteItem and listed per
     * individual with getNutritionFavoriteItems.
     */
    @POST("integrator/v1/nutrition-favorite-items/")
    fun createNutritionFavoriteItem(
        @Body data: PostRequest<NutritionFavoritePost>
    ): Deferred<Response<NutritionFavorite>>

    @DELETE("integrator/v1/nutrition-favorite-items/{id}/")
    fun deleteNutritionFavoriteItem(@Path("id") id: String): Deferred<Unit>

    // Logged items

    @GET("integrator/v1/nutrition-logged-items/")
    fun getNutritionLoggedItemsAsync(
        @Query("individual-id") individualId: String,
        @Query("occasion-name") occasionName: String? = null,
        @Query("page[limit]") pageLimit: Int? = null
    ): Deferred<ListResponse<NutritionLoggedItem>>

    /**
     * The hide request is sent bare, not inside a PostRequest, and the reply holds the updated
     * logged item.
     */
    @POST("integrator/v1/nutrition-logged-items/{id}/hide/")
    fun hideNutritionLoggedItem(
        @Path("id") id: String,
        @Body data: NutritionLoggedItemHideRequest
    ): Deferred<Response<NutritionLoggedItem>>

    // Meals

    @POST("integrator/v1/nutrition-meals/")
    fun createNutritionMeal(@Body data: PostRequest<NutritionMealPost>): Deferred<Response<NutritionMeal>>

    /**
     * When pageLimit or pageOffset is null Retrofit leaves that parameter out of the URL, so
     * omitting both leaves paging to the server; getNutritionLoggedItemsAsync takes only a limit,
     * with no offset.
     */
    @GET("integrator/v1/nutrition-meals/")
    fun getNutritionMealsAsync(
        @Query("individual-id") individualId: String,
        @Query("page[limit]") pageLimit: Int? = null,
        @Query("page[offset]") pageOffset: Int? = null
    ): Deferred<ListResponse<NutritionMeal>>

    @GET("integrator/v1/nutrition-meals/{id}/")
    fun getNutritionMeal(@Path("id") id: String): Deferred<Response<NutritionMeal>>

    @PATCH("integrator/v1/nutrition-meals/{id}/")
    fun updateNutritionMeal(
        @Path("id") id: String,
        @Body data: PatchRequest<NutritionMealPatch>
    ): Deferred<Response<NutritionMeal>>

    @DELETE("integrator/v1/nutrition-meals/{id}/")
    fun deleteNutritionMeal(@Path("id") id: String): Deferred<Unit>

    /**
     * Logging a meal answers with a ListResponse of NutritionLog rather than a single log, so one
     * call can yield several log records.
     */
    @POST("integrator/v1/nutrition-meals/{id}/log-meal/")
    fun logNutritionMeal(
        @Path("id") id: String,
        @Body data: NutritionLogMealRequest
    ): Deferred<ListResponse<NutritionLog>>

    // Meal plans

    @POST("integrator/v1/nutrition-meal-plans/")
    fun createNutritionMealPlan(
        @Body data: PostRequest<NutritionMealPlanPost>
    ): Deferred<Response<NutritionMealPlan>>

    /**
     * Paging works as in getNutritionMealsAsync: a null limit or offset drops that query
     * parameter.
     */
    @GET("integrator/v1/nutrition-meal-plans/")
    fun getNutritionMealPlansAsync(
        @Query("individual-id") individualId: String,
        @Query("page[limit]") pageLimit: Int? = null,
        @Query("page[offset]") pageOffset: Int? = null
    ): Deferred<ListResponse<NutritionMealPlan>>

    @GET("integrator/v1/nutrition-meal-plans/{id}/")
    fun getNutritionMealPlan(@Path("id") id: String): Deferred<Response<NutritionMealPlan>>

    @PATCH("integrator/v1/nutrition-meal-plans/{id}/")
    fun updateNutritionMealPlan(
        @Path("id") id: String,
        @Body data: PatchRequest<NutritionMealPlanPatch>
    ): Deferred<Response<NutritionMealPlan>>

    @DELETE("integrator/v1/nutrition-meal-plans/{id}/")
    fun deleteNutritionMealPlan(@Path("id") id: String): Deferred<Unit>

    /**
     * Shares its reply shape with logNutritionMeal, a ListResponse of NutritionLog, so callers can
     * handle both results the same way.
     */
    @POST("integrator/v1/nutrition-meal-plans/{id}/log-plan/")
    fun logNutritionMealPlan(
        @Path("id") id: String,
        @Body data: NutritionLogMealPlanRequest
    ): Deferred<ListResponse<NutritionLog>>

    // Exposomes

    @POST("integrator/v1/exposomes/{id}/update-location/")
    fun updateExposomeLocation(
        @Path("id") id: String,
        @Body data: UpdateLocationRequest
    ): Deferred<JsonElement>

    // Smart meter

    @POST("integrator/v1/smartmeter-maps/")
    fun createSmartMeterMap(@Body data: PostRequest<SmartMeterMapPost>): Deferred<Response<SmartMeterMap>>

    /**
     * Unlike the nutrition deletes, which return Unit, map deletions read the response into JsonElement.
     */
    @DELETE("integrator/v1/smartmeter-maps/{id}/")
    fun deleteSmartMeterMap(@Path("id") id: String): Deferred<JsonElement>

    /**
     * Map records are created, read and deleted by id; this interface declares no update call for
     * them.
     */
    @GET("integrator/v1/smartmeter-maps/{id}/")
    fun getSmartMeterMap(@Path("id") id: String): Deferred<Response<SmartMeterMap>>

    // BodyTrace

    @POST("integrator/v1/bodytrace-maps/")
    fun createBodyTraceMap(@Body data: PostRequest<BodyTraceMapPost>): Deferred<Response<BodyTraceMap>>

    /**
     * As with the smart meter map delete, the reply is read into a raw JsonElement, not Unit.
     */
    @DELETE("integrator/v1/bodytrace-maps/{id}/")
    fun deleteBodyTraceMap(@Path("id") id: String): Deferred<JsonElement>

    @GET("integrator/v1/bodytrace-maps/{id}/")
    fun getBodyTraceMap(@Path("id") id: String): Deferred<Response<BodyTraceMap>>
}
