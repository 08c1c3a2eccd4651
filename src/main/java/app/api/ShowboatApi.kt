/*
 * Declares a Retrofit service for the HTTP endpoints under the showboat v1 and v2 paths, covering
 * home-feed tiles, charts and readings, preferences, navigation, translations, reports, logs and
 * quick-add interviews. Retrofit generates the implementation, which turns each call into a
 * request: @Path values fill the URL placeholders, @Query values become query parameters, and
 * @Body objects are serialized by the converter configured on the Retrofit instance. Every method
 * returns a kotlinx Deferred, so that instance needs a call adapter for Deferred, and callers
 * await the result. Most replies are parsed into the app's Response, RawResponse or ListResponse
 * wrappers, some with a Meta type; a few come back as the raw okhttp ResponseBody, aliased
 * ApiResponse, or as Unit.
 */
package app.api

import com.melmenex.myhealth.models.charts.ChartData
import com.melmenex.myhealth.models.common.ListOfStrings
import com.melmenex.myhealth.models.common.ListResponse
import com.melmenex.myhealth.models.common.ListResponseWithMeta
import com.melmenex.myhealth.models.common.OptionsAttrs
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.RawListResponse
import com.melmenex.myhealth.models.common.RawListResponseWithMeta
import com.melmenex.myhealth.models.common.RawResponse
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.dorreza.AllTilesResponse
import com.melmenex.myhealth.models.dorreza.TilesResponse
import com.melmenex.myhealth.models.overlord.Interview
import com.melmenex.myhealth.models.showboat.ActionExample
import com.melmenex.myhealth.models.showboat.AddChartReadingEntry
import com.melmenex.myhealth.models.showboat.Chart
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartOrdersRequest
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.models.showboat.CompanyInfo
import com.melmenex.myhealth.models.showboat.ConfigureTrackingRequest
import com.melmenex.myhealth.models.showboat.DebuggerLog
import com.melmenex.myhealth.models.showboat.DeleteReadingRequest
import com.melmenex.myhealth.models.showboat.Device
import com.melmenex.myhealth.models.showboat.Disclaimer
import com.melmenex.myhealth.models.showboat.HealthTrackingInfo
import com.melmenex.myhealth.models.showboat.HelpDoc
import com.melmenex.myhealth.models.showboat.HomeFeedLog
import com.melmenex.myhealth.models.showboat.HomeFeedLogMeta
import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequest
import com.melmenex.myhealth.models.showboat.LandingPage
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.models.showboat.MobileNavigationRequest
import com.melmenex.myhealth.models.showboat.PinChartRequest
import com.melmenex.myhealth.models.showboat.PinUnpinFeatureRequest
import com.melmenex.myhealth.models.showboat.Preferences
import com.melmenex.myhealth.models.showboat.PreferredSourceRequest
import com.melmenex.myhealth.models.showboat.QuickAddInterviewStartRequest
import com.melmenex.myhealth.models.showboat.QuickAddTypeSection
import com.melmenex.myhealth.models.showboat.ReporterReport
import com.melmenex.myhealth.models.showboat.Translation
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody as ApiResponse
import model.EmptyBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ShowboatApi {
    /**
     * Get tiles for Homefeed
     */
    @GET("showboat/v2/individuals/{id}/get-tiles/")
    fun getTiles(
            @Path("id") cHealthId: String,
            @Query("chart-types") chartTypes: List<String>,
            @Query("tz") timeZone: String
    ): Deferred<TilesResponse>

    /**
     * Kotlin fills include-new with true when the caller omits it. Retrofit therefore always sends
     * include-new, alongside the Boolean include-others and the Int count.
     */
    @GET("showboat/v2/individuals/{id}/get-all-tiles/")
    fun getAllTilesAsync(
            @Path("id") cHealthId: String,
            @Query("tz") timeZone: String,
            @Query("include-others") includeOtherTiles: Boolean,
            @Query("count") count: Int,
            @Query("include-new") includeNew: Boolean = true
    ): Deferred<AllTilesResponse>

    @GET("showboat/v2/individuals/{id}/get-pinnable-features/")
    fun getPinnableFeatures(
        @Path("id") cHealthId: String
    ): Deferred<RawResponse<ListOfStrings>>

    @GET("showboat/v1/options/{id}/")
    fun getOptions(
            @Path("id") cHealthId: String
    ): Deferred<Response<OptionsAttrs>>

    @GET("showboat/v1/preferences/{id}/")
    fun getPreferences(
            @Path("id") cHealthId: String
    ): Deferred<Response<Preferences>>

    /**
     * pinChart, unpinChart, setChartOrders, configureTracking, setMobileNavigationItems and
     * setPreferredSource all post under preferences/{id}/ and each parse the reply as
     * Response<Preferences>. Callers can use that reply as the updated preferences without a
     * separate getPreferences call.
     */
    @POST("showboat/v1/preferences/{id}/pin-chart/")
    fun pinChart(
            @Path("id") cHealthId: String,
            @Body request: PinChartRequest
    ): Deferred<Response<Preferences>>

    @POST("showboat/v1/preferences/{id}/unpin-chart/")
    fun unpinChart(
            @Path("id") cHealthId: String,
            @Body request: PinChartRequest
    ): Deferred<Response<Preferences>>

    @POST("showboat/v1/preferences/{id}/set-chart-orders/")
    fun setChartOrders(
            @Path("id") cHealthId: String,
            @Body request: ChartOrdersRequest
    ): Deferred<Response<Preferences>>

    /**
     * The same user id may be needed twice here: once in the path and again as the individual-id
     * query parameter. The two are separate arguments, so each must be passed.
     */
    @GET("showboat/v1/preferences/{id}/get-tracking-options/")
    fun getTrackingOptions(
            @Path("id") cHealthId: String,
            @Query("individual-id") individualId: String
    ): Deferred<RawResponse<HealthTrackingInfo>>

    @POST("showboat/v1/preferences/{id}/configure-tracking/")
    fun configureTracking(
            @Path("id") cHealthId: String,
            @Body request: ConfigureTrackingRequest
    ): Deferred<Response<Preferences>>

    @POST("showboat/v1/preferences/{id}/set-mobile-nav-items/")
    fun setMobileNavigationItems(
            @Path("id") cHealthId: String,
            @Body request: MobileNavigationRequest
    ): Deferred<Response<Preferences>>

    @POST("showboat/v1/preferences/{id}/set-preferred-source/")
    fun setPreferredSource(
            @Path("id") cHealthId: String,
            @Body request: PreferredSourceRequest
    ): Deferred<Response<Preferences>>

    @GET("showboat/v2/charts/{type}/get-details/")
    fun getChartDetailsAsync(
            @Path("type") chartType: String,
            @Query("individual-id") cHealthId: String,
            @Query("scope") scopeType: String,
            @Query("tz") timezone: String,
            @Query("start") startTimestamp: String? = null,
            @Query("time") timePeriod: String? = null,
            @Query("allow-summary") allowSummary: Boolean = true
    ): Deferred<RawListResponseWithMeta<ChartDetails, ChartReadingsMeta>>

    /**
     * Paging is sent as page[offset] and page[limit], with defaults of 0 and 100, and reverse
     * defaults to true. To fetch further pages, the caller supplies its own offset, since nothing
     * here advances it.
     */
    @GET("showboat/v2/charts/{type}/get-readings/")
    fun getChartReadingsAsync(
            @Path("type") chartType: String,
            @Query("individual-id") cHealthId: String,
            @Query("scope") scopeType: String,
            @Query("tz") timezone: String,
            @Query("start") startTimestamp: String? = null,
            @Query("time") timePeriod: String? = null,
            @Query("page[offset]") pageOffset: Int = 0,
            @Query("page[limit]") pageLimit: Int = 100,
            @Query("reverse") reverse: Boolean = true
    ): Deferred<RawListResponseWithMeta<ChartReading, ChartReadingsMeta>>

    /**
     * This method, deleteChartReading, addChartReading and addChartReadingEntry return the raw
     * okhttp ResponseBody, so no converter parses the reply. The caller reads it and must close it
     * to release the connection.
     */
    @POST("showboat/v2/charts/{type}/edit-reading/")
    fun editChartReading(
            @Path("type") chartType: String,
            @Body request: EmptyBody
    ): Deferred<ApiResponse>

    @POST("showboat/v2/charts/{type}/delete-reading/")
    fun deleteChartReading(
            @Path("type") chartType: String,
            @Body request: DeleteReadingRequest
    ): Deferred<ApiResponse>

    /**
     * addChartReading and addChartReadingEntry post to the same add-reading URL and differ only in
     * the body they serialize: EmptyBody here and AddChartReadingEntry below. Unlike the other
     * chart endpoints, which take a chart type, both fill the placeholder with a chart id.
     */
    @POST("showboat/v2/charts/{id}/add-reading/")
    fun addChartReading(
            @Path("id") chartId: String,
            @Body request: EmptyBody
    ): Deferred<ApiResponse>

    @POST("showboat/v2/charts/{id}/add-reading/")
    fun addChartReadingEntry(
            @Path("id") chartId: String,
            @Body request: AddChartReadingEntry
    ): Deferred<ApiResponse>

    /**
     * The default is a fresh arrayListOf("30days") on each call that omits it, so the request
     * carries include-optional-scopes=30days. Passing an empty list drops the parameter entirely.
     */
    @GET("showboat/v2/charts/")
    fun getChartInfoAsync(
            @Query("individual-id") cHealthId: String,
            @Query("include-optional-scopes") optionalScopes: ArrayList<String> = arrayListOf("30days")
    ): Deferred<ListResponse<Chart>>

    /**
     * When omitted, platform defaults to "android". This default is shared by the translation,
     * landing-page and disclaimer requests below.
     */
    @GET("showboat/v2/individuals/{id}/get-mobile-navigation/")
    fun getMobileNavigationAsync(
            @Path("id") cHealthId: String,
            @Query("version") appVersion: String,
            @Query("platform") platform: String = "android"
    ): Deferred<RawResponse<MobileNavigation>>

    @GET("showboat/v1/translations/{locale}/")
    fun getTranslationAsync(
            @Path("locale") locale: String,
            @Query("app-version") appVersion: String,
            @Query("linguist-version") linguistVersion: String,
            @Query("platform") platform: String = "android"
    ): Deferred<Response<Translation>>

    /**
     * company-name is sent only when companyName is non-null, because Retrofit skips null query
     * values.
     */
    @GET("showboat/v1/landing-pages/")
    fun getLandingPagesAsync(
            @Query("version") appVersion: String,
            @Query("platform") platform: String = "android",
            @Query("company-name") companyName: String? = null
    ): Deferred<ListResponse<LandingPage>>

    @GET("showboat/v1/disclaimers/")
    fun getDisclaimersAsync(
            @Query("individual-id") cHealthId: String,
            @Query("page-name") pageName: String,
            @Query("platform") platform: String = "android"
    ): Deferred<ListResponse<Disclaimer>>

    /**
     * chart-types repeats once per list element, as in getTiles, while date and tz are sent as
     * given. The reply is parsed as RawListResponse<ChartData>.
     */
    @GET("showboat/v2/individuals/{id}/get-chart-data/")
    fun getChartData(
            @Path("id") cHealthId: String,
            @Query("date") date: String,
            @Query("chart-types") chartTypes: List<String>,
            @Query("tz") timeZone: String
    ): Deferred<RawListResponse<ChartData>>

    @GET("showboat/v1/reporter-reports/{id}/")
    fun getReporterReport(
            @Path("id") reporterReportId: String
    ): Deferred<Response<ReporterReport>>

    /**
     * The report's content comes back as a raw ResponseBody instead of a parsed ReporterReport.
     * The caller must consume and close it.
     */
    @GET("showboat/v1/reporter-reports/{id}/get-content")
    fun getReporterReportContent(
            @Path("id") reporterReportId: String
    ): Deferred<ApiResponse>

    /**
     * The new report is wrapped in PostRequest before it is serialized, and the created report is
     * returned as Response<ReporterReport>.
     */
    @POST("showboat/v1/reporter-reports/")
    fun createReporterReport(
            @Body request: PostRequest<ReporterReport>
    ): Deferred<Response<ReporterReport>>

    @GET("showboat/v1/homefeed-logs/")
    fun getHomeFeedLogs(
            @Query("individual-id") cHealthId: String
    ): Deferred<ListResponseWithMeta<HomeFeedLog, HomeFeedLogMeta>>

    /**
     * Declaring Deferred<Unit> means the caller gets no parsed data back, only completion. The
     * same applies to postDebuggerLog, pinFeature and unpinFeature.
     */
    @POST("showboat/v1/homefeed-logs/{id}/respond/")
    fun respondHomeFeedLog(
            @Path("id") homeFeedLogId: String,
            @Body homeFeedLogRespondRequest: HomeFeedLogRespondRequest
    ): Deferred<Unit>

    /**
     * Hiding sends no request body; the log id in the path is the only input. The affected
     * HomeFeedLog is returned wrapped in Response.
     */
    @POST("showboat/v1/homefeed-logs/{id}/hide/")
    fun hideHomeFeedLog(
            @Path("id") homeFeedLogId: String
    ): Deferred<Response<HomeFeedLog>>

    @GET("showboat/v1/help-docs/")
    fun getHelpDocs(
            @Query("individual-id") cHealthId: String
    ): Deferred<ListResponse<HelpDoc>>

    /**
     * The path segment is filled from cHealthId, so the debugger log is addressed by the same id
     * used for the user elsewhere in this interface.
     */
    @POST("showboat/v1/debuggers/{id}/log/")
    fun postDebuggerLog(
            @Path("id") cHealthId: String,
            @Body debuggerLog: DebuggerLog
    ): Deferred<Unit>

    /**
     * Each entry in categories becomes its own categories query parameter.
     */
    @GET("showboat/v1/action-examples/")
    fun getActionExamples(
            @Query("individual-id") cHealthId: String,
            @Query("categories") categories: ArrayList<String>
    ): Deferred<ListResponse<ActionExample>>

    @POST("showboat/v2/individuals/{id}/unpin-feature/")
    fun unpinFeature(
            @Path("id") cHealthId: String,
            @Body request: PinUnpinFeatureRequest
    ): Deferred<Unit>

    @POST("showboat/v2/individuals/{id}/pin-feature/")
    fun pinFeature(
            @Path("id") cHealthId: String,
            @Body request: PinUnpinFeatureRequest
    ): Deferred<Unit>

    /**
     * The name is sent as the filter[name] query parameter.
     */
    @GET("showboat/v1/companies/")
    fun getCompanies(
            @Query("filter[name]") name: String
    ): Deferred<ListResponse<CompanyInfo>>

    /**
     * filterConnected is sent as filter[connected]=true or false. Each element of includes is sent
     * as its own includes parameter.
     */
    @GET("showboat/v2/individuals/{id}/get-devices/")
    fun getDevices(
            @Path("id") cHealthId: String,
            @Query("filter[connected]") filterConnected: Boolean,
            @Query("includes") includes: List<String>
    ): Deferred<RawListResponse<Device>>

    @GET("showboat/v2/individuals/{id}/get-quick-add-types/")
    fun getQuickAddTypes(
            @Path("id") cHealthId: String
    ): Deferred<RawListResponse<QuickAddTypeSection>>

    /**
     * The reply is parsed as an Interview from the overlord models rather than a showboat type.
     */
    @POST("showboat/v2/individuals/{id}/start-quick-add-interview/")
    fun startQuickAddInterview(
            @Path("id") cHealthId: String,
            @Body request: QuickAddInterviewStartRequest
    ): Deferred<Response<Interview>>
}
