/*
 * Implements DataManager by building multi-step server exchanges from the ApiManager's service
 * interfaces, reached through sessionStore, and from values kept in the SessionRepository. The
 * three upload methods share one sequence. Each asks a service for upload details, posts a
 * multipart form made of the returned fields plus the file to the returned URL, then asks the
 * service to process the upload. The two nutrition methods create a server-side query and poll it
 * every 250 ms until its state is no longer created or running. Device registration writes the
 * server's device id back into the repository, and debugger logging runs only when values in the
 * repository allow it.
 */
package app.data

import app.analytics.AnalyticsTracker
import model.EmptyBody
import logging.Logger
import app.network.ApiManager
import app.network.ApiProvider
import app.prefs.PrefKey
import app.prefs.SessionRepository
import com.melmenex.myhealth.models.caredb.PostJournalAttachment
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.courier.PostMessagingAttachment
import com.melmenex.myhealth.models.courier.PostUserDevice
import com.melmenex.myhealth.models.courier.ProcessUploadRequest
import com.melmenex.myhealth.models.integrator.NutritionItemLookup
import com.melmenex.myhealth.models.integrator.NutritionItemLookupItem
import com.melmenex.myhealth.models.integrator.NutritionItemLookupUpc
import com.melmenex.myhealth.models.integrator.NutritionQuery
import com.melmenex.myhealth.models.integrator.NutritionQueryUpcItem
import com.melmenex.myhealth.models.integrator.NutritionSearch
import com.melmenex.myhealth.models.showboat.DebuggerLog
import com.melmenex.myhealth.util.FileManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.File

/**
 * Serves DataManager by delegating to the given ApiManager and SessionRepository.
 */
class AppDataManager(
    private val apiManager: ApiManager,
    private val prefsManager: SessionRepository,
    private val buildInfo: BuildInfo,
    private val tricorder: AnalyticsTracker
) : DataManager {

    /**
     * Each accessor returns a constructor argument unchanged, so sessionStore is the ApiManager
     * and nutritionService is the SessionRepository.
     */
    override val nutritionService: SessionRepository get() = prefsManager
    override val sessionStore: ApiProvider get() = apiManager
    override val analytics: AnalyticsTracker get() = tricorder

    /**
     * Runs three network steps in order, each awaited before the next: fetch upload-info for the
     * stored individual, post the file to its upload-url, then request processing. Failures throw
     * straight to the caller, while the document methods below instead wrap failures in the
     * returned Deferred.
     */
    override suspend fun uploadFormAsync(fileManager: FileManager, file: File): Deferred<ResponseBody> {
        val individualId = prefsManager.individualId

        // create file part for server upload
        val parsedFile = fileManager.openFileSink(file) ?: throw Exception("Failed to parse file")

        // The body is read as a string and parsed, and the upload-info object holds both the
        // target URL and the form fields that must travel with the file.
        val uploadInfoResponse = sessionStore.careDbApi.getProfileUploadUrl(individualId).await().run {
            JSONObject(string()).getJSONObject("upload-info")
        }

        uploadInfoResponse.getString("upload-url").let { uploadUrl ->
            val uploadData = uploadInfoResponse.getJSONObject("upload-data")

            // create upload multipart body
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)

            // Every field the server supplies is added as a form part before the file part. For
            // example, upload-data {"key":"a","policy":"b"} gives parts key and policy, then file.
            uploadData.keys().forEach { key ->
                multipartBuilder.addFormDataPart(key, uploadData.getString(key))
            }

            // The file part is sent with no filename, only the body that openFileSink produced.
            multipartBuilder.addFormDataPart("file", null, parsedFile)

            sessionStore.urlApi.postByUrl(uploadUrl, multipartBuilder.build()).await()
        }

        // process form upload
        return sessionStore.careDbApi.processProfileUpload(individualId)
    }

    /**
     * Creates a messaging attachment record, uploads the file to the URL that record returns, then
     * asks the courier service to process it for the given individual. Any Throwable from these
     * steps, including JSON errors on a missing key, is caught and handed to the caller through
     * the returned Deferred instead of being thrown.
     */
    override suspend fun uploadDocumentAsync(
        individualId: String,
        messageId: String,
        contentType: String,
        file: File,
        fileManager: FileManager
    ): Deferred<ResponseBody> {
        // Carries the result to the caller: the processed response on success, or the caught
        // Throwable.
        val deferred = CompletableDeferred<ResponseBody>()
        try {
            // create attachment object with server
            val attrs = PostMessagingAttachment(messageId, contentType, file.name)
            val postData = PostRequest(PostRecord("messaging-attachments", attrs))
            val response = sessionStore.courierApi.createMessagingAttachment(postData).await()

            val parsedFile = fileManager.openFileSink(file) ?: return deferred

            // upload file to the provided upload url
            val attachmentData = JSONObject(response.string()).getJSONObject("data")
            val uploadUrl = attachmentData.getString("upload-url")
            // This attachment id is the key for the processing call that follows the upload.
            val attachmentId = attachmentData.getString("id")
            val uploadData = attachmentData.getJSONObject("upload-data")

            // create upload multipart body
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)

            uploadData.keys().forEach { key ->
                multipartBuilder.addFormDataPart(key, uploadData.getString(key))
            }

            multipartBuilder.addFormDataPart("file", null, parsedFile)

            // The upload response is awaited so that its errors reach the catch block, but its
            // body is not used.
            sessionStore.urlApi.postByUrl(uploadUrl, multipartBuilder.build()).await()

            // call server to process upload
            val processedResponse = sessionStore.courierApi.processAttachmentUpload(
                attachmentId, ProcessUploadRequest(individualId)
            ).await()

            deferred.complete(processedResponse)
        } catch (err: Throwable) {
            deferred.completeExceptionally(err)
        }

        return deferred
    }

    /**
     * Follows the same create, upload and process sequence as uploadDocumentAsync, but against
     * journal attachments of careDbApi. Those nest the upload details under
     * data.attributes.upload-info rather than directly under data.
     */
    override suspend fun replaceDocumentAsync(
        individualId: String,
        entryId: String,
        contentType: String,
        file: File,
        fileManager: FileManager
    ): Deferred<ResponseBody> {
        val deferred = CompletableDeferred<ResponseBody>()
        try {
            val attrs = PostJournalAttachment(contentType, entryId)
            // when journal attachment is created, upload info is returned
            val response = sessionStore.careDbApi.createJournalAttachment(attrs).await()

            val parsedFile = fileManager.openFileSink(file) ?: return deferred

            // upload file to the provided upload url
            val attachmentData = JSONObject(response.string()).getJSONObject("data")
            // Only the id comes from the top level of data, while the upload target sits two
            // levels deeper.
            val attachmentId = attachmentData.getString("id")
            val attachmentAttrs = attachmentData.getJSONObject("attributes")
            val uploadInfo = attachmentAttrs.getJSONObject("upload-info")
            val uploadUrl = uploadInfo.getString("upload-url")
            val uploadData = uploadInfo.getJSONObject("upload-data")


            // create upload multipart body
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
            uploadData.keys().forEach { key ->
                multipartBuilder.addFormDataPart(key, uploadData.getString(key))
            }

            multipartBuilder.addFormDataPart("file", null, parsedFile)

            sessionStore.urlApi.postByUrl(uploadUrl, multipartBuilder.build()).await()

            // call server to process upload
            val processedResponse = sessionStore.careDbApi.processJournalAttachmentUpload(
                attachmentId
            ).await()

            deferred.complete(processedResponse)
        } catch (err: Throwable) {
            deferred.completeExceptionally(err)
        }

        return deferred
    }

    /**
     * Creates a nutrition-searches record from the free-text query, polls it until its state is
     * neither created nor running, and completes the Deferred with the last response. A record
     * that is already past those states when created is returned without any poll. Exceptions from
     * the network calls propagate to the caller.
     */
    override suspend fun nutritionFoodDetailsAsync(query: String): Deferred<Response<NutritionQuery>> {
        val deferred = CompletableDeferred<Response<NutritionQuery>>()

        val attrs = NutritionSearch(input = query)
        val postData = PostRequest(
            data = PostRecord(type = "nutrition-searches", attributes = attrs)
        )
        val response = sessionStore.integratorApi.searchNutrition(postData).await()

        val searchId = response.data.id
        var status = response.data.attributes.state

        var searchResponse = response

        // poll the server while the request is pending
        while (listOf("created", "running").contains(status)) {
            // Waits 250 ms between polls. Because delay suspends rather than blocks, cancelling
            // the calling coroutine also ends the loop. For example, a search created as created
            // that reads complete on its third poll returns after three waits, about 750 ms plus
            // request time.
            delay(250)
            searchResponse = sessionStore.integratorApi.getNutritionQuery(
                searchId
            ).await()

            status = searchResponse.data.attributes.state
        }

        deferred.complete(searchResponse)

        return deferred
    }

    /**
     * Uses the same create and poll sequence as nutritionFoodDetailsAsync, but the record is a
     * nutrition-item-lookups request built from either a UPC or an item id.
     */
    override suspend fun nutritionFoodLookupAsync(
        upc: String?,
        itemId: String?
    ): Deferred<Response<NutritionQuery>> {
        val deferred = CompletableDeferred<Response<NutritionQuery>>()

        // A UPC takes priority over itemId. An item lookup is sent whenever upc is null, even if
        // itemId is null too.
        val attrs: NutritionItemLookup =
            if (upc != null) NutritionItemLookupUpc(upc)
            else NutritionItemLookupItem(itemId ?: "")
        val postData = PostRequest(
            data = PostRecord(type = "nutrition-item-lookups", attributes = attrs)
        )

        val response = sessionStore.integratorApi.lookUpNutritionItem(postData).await()

        val searchId = response.data.id
        var status = response.data.attributes.state

        var searchResponse = response

        // poll the server while the request is pending
        while (listOf("created", "running").contains(status)) {
            // While the lookup is pending, UPC-type attributes have their current result written
            // to the debug log before each wait.
            searchResponse.data.attributes.let {
                if (it is NutritionQueryUpcItem) Logger.debug("MELMENEX_DEBUG: nutritionFoodLookupAsync(): result ${it.result?.toString()}")
            }

            delay(250)
            searchResponse = sessionStore.integratorApi.getNutritionQuery(
                searchId
            ).await()

            status = searchResponse.data.attributes.state
        }

        deferred.complete(searchResponse)

        return deferred
    }

    override fun reset() = apiManager.clearApi()

    /**
     * Posts a DebuggerLog through showboatApi, with source as the message and body as the data.
     */
    override suspend fun updateProfileAsync(scope: String, source: String, body: EmptyBody?) {
        // skip unless a debugger is registered for this scope
        val debuggerId = prefsManager.getString(PrefKey.DEBUGGER_ID, "")
        val scopes =
            prefsManager.getStringList(PrefKey.DEBUGGER_SCOPES)
        // Returns without any network call when no debugger id is stored or when the scope is not
        // in the stored scope list.
        if (debuggerId.isEmpty() || !scopes.contains(scope)) return

        val log = DebuggerLog(data = body, message = source, scope = scope)
        try {
            // Any failure is swallowed, so posting the log never throws to the caller.
            sessionStore.showboatApi.postDebuggerLog(debuggerId, log).await()
        } catch (t: Throwable) {
            // debug logging is best effort
        }
    }

    /**
     * Registers this device with the courier service, using build details and the stored token,
     * and always reports notifications as not allowed.
     */
    override suspend fun sendUserDevices(individualId: String) {
        // A missing token is sent as an empty string rather than left out.
        val fcmToken = prefsManager.getStringOrNull(PrefKey.FCM_TOKEN) ?: ""

        // The model value joins manufacturer and model with a dash. For example, manufacturer
        // "Maker" and model "M1" give "Maker - M1".
        val attrs = PostUserDevice(
            allowNotification = false,
            appName = buildInfo.appId,
            appVersion = buildInfo.appVersionCode,
            individualId = individualId,
            model = "${buildInfo.deviceManufacturer} - ${buildInfo.deviceModel}",
            osVersion = buildInfo.osRelease,
            token = fcmToken
        )
        val postData = PostRequest(
            data = PostRecord(type = "user-devices", attributes = attrs)
        )

        // runCatching turns a failed request into a logged and recorded error, so this method does
        // not throw when the request fails. On success, the new device id is saved under
        // USER_DEVICE_ID.
        runCatching {
            sessionStore.courierApi.createUserDevice(postData).await()
        }.onSuccess {
            // save user device id
            prefsManager.setString(PrefKey.USER_DEVICE_ID, it.data.id)
        }.onFailure {
            Logger.error(it)
            analytics.recordApiError(it)
        }
    }
}
