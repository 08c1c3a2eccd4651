package app.data

import app.analytics.AnalyticsTracker
import network.ApiClient
import app.network.ApiProvider
import app.prefs.SessionRepository
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.integrator.NutritionQuery
import com.melmenex.myhealth.util.FileManager
import okhttp3.ResponseBody
import java.io.File
import kotlinx.coroutines.Deferred
import org.json.JSONException
import model.EmptyBody

interface DataManager : ApiClient {
    val sessionStore: ApiProvider
    val analytics: AnalyticsTracker
    val nutritionService: SessionRepository

    /**
     * Uploads a journal attachment: creates the record, posts the file to its upload url and has
     * the backend process it.
     */
    suspend fun replaceDocumentAsync(
            individualId: String, entryId: String, contentType: String, file: File, fileManager: FileManager
    ): Deferred<ResponseBody>

    /** Registers this device and its FCM token with the backend for the individual. */
    suspend fun sendUserDevices(individualId: String)
    /**
     * Looks a food up by UPC or, without one, by item id; both default to null, so either may be
     * omitted.
     */
    suspend fun nutritionFoodLookupAsync(upc: String? = null, itemId: String? = null): Deferred<Response<NutritionQuery>>

    /** Searches foods for the query text. */
    suspend fun nutritionFoodDetailsAsync(query: String): Deferred<Response<NutritionQuery>>

    /** Uploads a messaging attachment of the given message. */
    suspend fun uploadDocumentAsync(individualId: String, messageId: String, contentType: String, file: File, fileManager: FileManager): Deferred<ResponseBody>

    /** Sends a debug entry to the registered debugger, when the scope is one it follows. */
    suspend fun updateProfileAsync(scope: String, source: String, body: EmptyBody?)

    /**
     * Uploads the profile photo. Declared for Java callers; Kotlin does not force handling this
     * exception.
     */
    @Throws(JSONException::class)
    suspend fun uploadFormAsync(fileManager: FileManager, file: File): Deferred<ResponseBody>
}
