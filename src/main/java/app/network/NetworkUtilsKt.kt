/*
 * Builds Retrofit service proxies whose OkHttp client and Gson converter are configured together
 * in one call. createApiService sets fixed timeouts and, when withAuth is true, adds the
 * access-token retry interceptor as an application interceptor and the default-headers interceptor
 * as a network interceptor. Because of that split, a retry issued from the token interceptor
 * passes through the header interceptor again and is sent with whatever token is stored at that
 * moment. Both interceptors read the access token from the same SessionRepository, and refreshes
 * are serialised through the mutex held by the TokenRefresher. Gson maps camelCase fields to
 * dash-separated JSON names and picks concrete subclasses of the polymorphic models from a
 * discriminator field.
 */
package app.network

import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.form.buildFieldSchemaAdapterFactory
import com.melmenex.myhealth.models.courier.buildFcmAdapterFactory
import com.melmenex.myhealth.models.integrator.NutritionQuery
import com.melmenex.myhealth.models.integrator.NutritionQueryItem
import com.melmenex.myhealth.models.integrator.NutritionQuerySearch
import com.melmenex.myhealth.models.integrator.NutritionQueryUnknown
import com.melmenex.myhealth.models.integrator.NutritionQueryUpcItem
import com.melmenex.myhealth.models.messaging.CommunicationMessageRecord
import com.melmenex.myhealth.models.messaging.MessagingChannelRecord
import com.melmenex.myhealth.models.messaging.MulticastRecord
import com.melmenex.myhealth.models.overlord.InterviewCalendarQuestion
import com.melmenex.myhealth.models.overlord.InterviewMultiSelectQuestion
import com.melmenex.myhealth.models.overlord.InterviewNumberQuestion
import com.melmenex.myhealth.models.overlord.InterviewOptionQuestion
import com.melmenex.myhealth.models.overlord.InterviewQuestion
import com.melmenex.myhealth.models.overlord.InterviewRangeQuestion
import com.melmenex.myhealth.models.overlord.InterviewTextQuestion
import com.melmenex.myhealth.models.overlord.InterviewUnknownQuestion
import com.melmenex.myhealth.models.showboat.Banner
import com.melmenex.myhealth.models.showboat.BannerSurvey
import com.melmenex.myhealth.models.showboat.BannerUnknown
import com.melmenex.myhealth.models.showboat.BannerUpgrade
import com.melmenex.myhealth.models.showboat.ChartSummary
import com.melmenex.myhealth.models.showboat.ChartSummaryChange
import com.melmenex.myhealth.models.showboat.ChartSummaryExtremes
import com.melmenex.myhealth.models.showboat.ChartSummaryExtremesUnitless
import com.melmenex.myhealth.models.showboat.ChartSummaryInfo
import com.melmenex.myhealth.models.showboat.ChartSummaryProgress
import com.melmenex.myhealth.models.showboat.ChartSummaryRange
import com.melmenex.myhealth.models.showboat.ChartSummaryStats
import com.melmenex.myhealth.models.showboat.ChartSummaryUnknown
import com.melmenex.myhealth.models.showboat.HomeFeedLog
import com.melmenex.myhealth.models.showboat.HomeFeedLogBanner
import com.melmenex.myhealth.models.showboat.HomeFeedLogDevicePrompt
import com.melmenex.myhealth.models.showboat.HomeFeedLogInterview
import com.melmenex.myhealth.models.showboat.HomeFeedLogMedicationScheduler
import com.melmenex.myhealth.models.showboat.HomeFeedLogNotification
import com.melmenex.myhealth.models.showboat.HomeFeedLogNotificationSummaryContent
import com.melmenex.myhealth.models.showboat.HomeFeedLogNotificationSummaryGeneric
import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequest
import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequestMedicationScheduler
import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequestTodo
import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequestMiviRaPrompt
import com.melmenex.myhealth.models.showboat.HomeFeedLogShortcuts
import com.melmenex.myhealth.models.showboat.HomeFeedLogSummary
import com.melmenex.myhealth.models.showboat.HomeFeedLogTimeseries
import com.melmenex.myhealth.models.showboat.HomeFeedLogTodo
import com.melmenex.myhealth.models.showboat.HomeFeedLogUnknown
import com.melmenex.myhealth.models.showboat.HomeFeedLogMiviRa
import com.melmenex.myhealth.models.showboat.HomeFeedLogMiviRaPrompt
import com.melmenex.myhealth.models.showboat.QuickAddType
import com.melmenex.myhealth.models.showboat.QuickAddTypeChart
import com.melmenex.myhealth.models.showboat.QuickAddTypeInterview
import com.melmenex.myhealth.models.showboat.QuickAddTypeUnknown
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R

import app.prefs.PrefKey
import app.prefs.SessionRepository

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Returns a Retrofit proxy for klass against url; every call made through it shares the client,
 * the Gson instance and, when withAuth is true, the token refresh logic configured here.
 */
fun <T> createApiService(
    klass: Class<T>,
    prefs: SessionRepository,
    buildInfo: BuildInfo,
    localeInfo: LocaleInfo,
    i18n: Localizer,
    refresher: TokenRefresher,
    url: String,
    withAuth: Boolean
): T {
    // Connect, write and read each get 30 seconds.
    val httpClient = OkHttpClient().newBuilder().apply {
        connectTimeout(30, TimeUnit.SECONDS)
        writeTimeout(30, TimeUnit.SECONDS)
        readTimeout(30, TimeUnit.SECONDS)
        // Runs before the auth interceptors are added, so any application interceptor it adds sits
        // ahead of the token interceptor in the chain.
        configureHttpClient(this)
        // With withAuth false no default headers are added at all, including User-Agent,
        // content-type and Authorization.
        if (withAuth) {
            // As a network interceptor it runs once per network attempt, so the headers, including
            // the bearer token, are rebuilt for each retry.
            addNetworkInterceptor(defaultHeadersInterceptor(prefs, buildInfo, localeInfo, i18n))
            addInterceptor(createAccessTokenInterceptor(prefs, refresher))
        }
    }
    // Reads the "type" field to choose the record class, for example "multicasts" becomes
    // MulticastRecord; a label not registered here makes the factory throw a JsonParseException.
    val messagingTypeFactory = RuntimeTypeAdapterFactory.of(
        CommunicationMessageRecord::class.java, "type"
    ).registerSubtype(
        MessagingChannelRecord::class.java, "messaging-channels"
    ).registerSubtype(MulticastRecord::class.java, "multicasts")

    // The discriminator for interview questions is "answer-type", not "type" as in the other
    // factories.
    val interviewQuestionsTypeFactory =
        RuntimeTypeAdapterFactory.of(InterviewQuestion::class.java, "answer-type")
            .registerSubtype(InterviewCalendarQuestion::class.java, "calendar")
            .registerSubtype(InterviewMultiSelectQuestion::class.java, "multi-select")
            .registerSubtype(InterviewNumberQuestion::class.java, "number")
            .registerSubtype(InterviewOptionQuestion::class.java, "option")
            .registerSubtype(InterviewRangeQuestion::class.java, "range")
            .registerSubtype(InterviewTextQuestion::class.java, "text")
            .registerSubtype(InterviewUnknownQuestion::class.java, "")

    val bannerTypeFactory =
        RuntimeTypeAdapterFactory.of(Banner::class.java, "type")
            .registerSubtype(BannerSurvey::class.java, "survey")
            .registerSubtype(BannerUpgrade::class.java, "upgrade")
            .registerSubtype(BannerUnknown::class.java, "")

    val quickAddTypeFactory =
        RuntimeTypeAdapterFactory.of(QuickAddType::class.java, "type")
            .registerSubtype(QuickAddTypeChart::class.java, "chart")
            .registerSubtype(QuickAddTypeInterview::class.java, "interview")
            .registerSubtype(QuickAddTypeUnknown::class.java, "")

    val nutritionQueryTypeFactory =
        RuntimeTypeAdapterFactory.of(NutritionQuery::class.java, "type")
            .registerSubtype(NutritionQuerySearch::class.java, "search")
            .registerSubtype(NutritionQueryItem::class.java, "item")
            .registerSubtype(NutritionQueryUpcItem::class.java, "upc")
            .registerSubtype(NutritionQueryUnknown::class.java, "")

    // The labels use underscores; the dash naming policy renames Java field names only, so these
    // values must match the server text exactly.
    val chartSummaryTypeFactory =
        RuntimeTypeAdapterFactory.of(ChartSummary::class.java, "type")
            .registerSubtype(ChartSummaryChange::class.java, "summary_change")
            .registerSubtype(ChartSummaryExtremes::class.java, "summary_extremes")
            .registerSubtype(ChartSummaryExtremesUnitless::class.java, "summary_extremes_unitless")
            .registerSubtype(ChartSummaryInfo::class.java, "summary_info")
            .registerSubtype(ChartSummaryProgress::class.java, "summary_progress")
            .registerSubtype(ChartSummaryRange::class.java, "summary_range")
            .registerSubtype(ChartSummaryStats::class.java, "summary_stats")
            .registerSubtype(ChartSummaryUnknown::class.java, "")

    // The logs keep their "entry-type": the feed's cards carry it.
    val homeFeedLogEntriesTypeFactory =
        RuntimeTypeAdapterFactory.of(HomeFeedLog::class.java, "entry-type", true)
            .registerSubtype(HomeFeedLogBanner::class.java, "banner")
            .registerSubtype(HomeFeedLogDevicePrompt::class.java, "device-prompt")
            .registerSubtype(HomeFeedLogInterview::class.java, "interview")
            .registerSubtype(HomeFeedLogMedicationScheduler::class.java, "medication-scheduler")
            .registerSubtype(HomeFeedLogNotification::class.java, "notification")
            .registerSubtype(HomeFeedLogNotificationSummaryContent::class.java, "notification-summary-content")
            .registerSubtype(HomeFeedLogNotificationSummaryGeneric::class.java, "notification-summary-generic")
            .registerSubtype(HomeFeedLogShortcuts::class.java, "shortcuts")
            .registerSubtype(HomeFeedLogSummary::class.java, "summary")
            .registerSubtype(HomeFeedLogTimeseries::class.java, "timeseries")
            .registerSubtype(HomeFeedLogTodo::class.java, "todo")
            .registerSubtype(HomeFeedLogMiviRa::class.java, "wellness-vision")
            .registerSubtype(HomeFeedLogMiviRaPrompt::class.java, "wellness-vision-prompt")
            .registerSubtype(HomeFeedLogUnknown::class.java, "")

    val homeFeedLogRespondRequestTypeFactory =
        RuntimeTypeAdapterFactory.of(HomeFeedLogRespondRequest::class.java, "type")
            .registerSubtype(HomeFeedLogRespondRequestMedicationScheduler::class.java, "medication-scheduler")
            .registerSubtype(HomeFeedLogRespondRequestTodo::class.java, "todo")
            .registerSubtype(
                HomeFeedLogRespondRequestMiviRaPrompt::class.java,
                "wellness-vision-prompt"
            )

    // A Kotlin field named entryDate is read from and written to the JSON key "entry-date".
    val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES)
        .apply {
            // Custom interface adapters for API messaging objects
            registerTypeAdapterFactory(messagingTypeFactory)
            registerTypeAdapterFactory(interviewQuestionsTypeFactory)
            registerTypeAdapterFactory(bannerTypeFactory)
            registerTypeAdapterFactory(quickAddTypeFactory)
            registerTypeAdapterFactory(nutritionQueryTypeFactory)
            registerTypeAdapterFactory(chartSummaryTypeFactory)
            registerTypeAdapterFactory(homeFeedLogEntriesTypeFactory)
            registerTypeAdapterFactory(homeFeedLogRespondRequestTypeFactory)
            registerTypeAdapterFactory(buildFcmAdapterFactory())
            registerTypeAdapterFactory(buildFieldSchemaAdapterFactory())
        }
        .create()
    // Gson handles bodies in both directions; ApiCallAdapterFactory defines how calls are returned
    // to callers.
    val retrofit = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(gson))  // Gson converter for JSON serialization and message parsing
        .addCallAdapterFactory(ApiCallAdapterFactory.create())    // Adapter for retrofit and coroutines use
        .baseUrl(url)
        .client(httpClient.build())
        .build()
    // The returned object implements klass; each method call becomes an HTTP request through the
    // client built above.
    return retrofit.create(klass)
}

/**
 * Retries a request once after a 401 or 403 if a usable token exists after the refresh step; any
 * other failure status is returned unchanged.
 */
private fun createAccessTokenInterceptor(
    prefs: SessionRepository,
    refresher: TokenRefresher
) = object : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The first attempt runs with whatever token was stored when the header interceptor ran.
        var response = chain.proceed(request)
        if (!response.isSuccessful) {
            // If our token has expired, refresh it, and retry
            if (response.code == 401 || response.code == 403) {
                // Captured before taking the lock, so it identifies the token this request was
                // sent with.
                val oldToken = prefs.getStringOrNull(PrefKey.ACCESS_TOKEN)
                // Blocks the OkHttp thread until the refresh finishes, since intercept must return
                // a Response synchronously.
                runBlocking {
                    // Only one failing request at a time may clear or refresh the token.
                    refresher.mutex.withLock {
                        // An unchanged token means no one has refreshed since this request failed.
                        // Example: two calls fail with token A; the first to lock clears A and
                        // refreshes to B; the second then sees B, which differs from A, skips the
                        // refresh and retries with B.
                        if (oldToken == prefs.getStringOrNull(PrefKey.ACCESS_TOKEN)) {
                            prefs.clearKey(PrefKey.ACCESS_TOKEN)
                            // A failed refresh leaves the token cleared and the original failing
                            // response is returned.
                            if (!refresher.refreshToken()) {
                                return@runBlocking
                            }
                        }
                        // No stored token means no retry. This branch also runs when another
                        // request already refreshed the token, so that request's new token is
                        // reused.
                        prefs.getStringOrNull(PrefKey.ACCESS_TOKEN)?.let {
                            // The first response is closed before a second call on the same chain,
                            // which OkHttp requires so the connection can be released.
                            response.close()
                            response = proceed(request, chain)
                        }
                    }
                }
            }
        }
        // Either the first response or the single retry; a retry that fails again is not retried.
        return response
    }
}

/**
 * Adds content-type, User-Agent, credentials, company and language headers to every request it
 * sees; apiKey takes priority over the stored bearer token.
 */
fun defaultHeadersInterceptor(
    prefs: SessionRepository,
    buildInfo: BuildInfo,
    localeInfo: LocaleInfo,
    i18n: Localizer,
    apiKey: String? = null
) = object : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // A content-type set by the caller is kept; JSON is only the default.
        if (chain.request().headers["content-type"] == null) {
            requestBuilder.addHeader("content-type", "application/json")
        }

        val sdk = buildInfo.sdk
        val deviceManufacturer = buildInfo.deviceManufacturer
        val deviceModel = buildInfo.deviceModel
        val appVersionCode = buildInfo.appVersionCode
        val appVersionName = i18n.localize(R.string.app_version_name)
        // Spaces are removed so the name forms a single product token, for example "Foo Bar"
        // becomes "FooBar".
        val appName = i18n.localize(R.string.app_name).replace(" ", "") // Strip spaces from the app name
        val userAgent = "$appName/$appVersionName Android/$sdk (Manufacturer:$deviceManufacturer Model:$deviceModel) acme-android/$appVersionCode"
        // Removing first leaves exactly one User-Agent, replacing OkHttp's default.
        requestBuilder.removeHeader("User-Agent")
        requestBuilder.addHeader("User-Agent", userAgent)

        // With an API key no Authorization header is sent, even if a token is stored.
        if (apiKey != null) {
            requestBuilder.addHeader("X-Api-Key", apiKey)
        } else {
            // With no stored token the request goes out without Authorization, which is the case
            // right after the token interceptor clears it.
            prefs.getStringOrNull(PrefKey.ACCESS_TOKEN)?.let {
                requestBuilder.addHeader("Authorization", "Bearer $it")
            }
        }

        requestBuilder.addHeader("X-Melmenex-Company-Name", buildInfo.flavorCompany)
        // The language comes from localeInfo on each request, so a locale change applies to the
        // next call.
        requestBuilder.addHeader("Accept-Language", localeInfo.lang)

        return chain.proceed(requestBuilder.build())
    }
}

/**
 * Builds a fresh copy of the request for the retry; the Authorization header is added again
 * downstream by the network interceptor.
 */
private fun proceed(request: Request, chain: Interceptor.Chain): Response {
    val requestBuilder = request.newBuilder()
    // Copies the original method and the same body object onto the new request.
    requestBuilder.method(request.method, request.body)
    return chain.proceed(requestBuilder.build())
}

// Hook for extra client configuration; adds nothing here
fun configureHttpClient(httpClient: OkHttpClient.Builder) {
}
