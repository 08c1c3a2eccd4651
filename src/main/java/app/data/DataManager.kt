package app.data

import app.analytics.AnalyticsTracker
import network.ApiClient
import app.network.ApiProvider
import app.prefs.SessionRepository
import com.melmenex.myhealth.models.common.Response
import com.melmenex.myhealth.models.integrator.NutritionQuery
import com.melmenex.myhealth.util.FileManager
import ff.c0_2
import java.io.File
import kotlinx.coroutines.Deferred
import org.json.JSONException
import qc.m_2

interface DataManager : ApiClient {
    val sessionStore: ApiProvider
    val httpClient: AnalyticsTracker
    val nutritionService: SessionRepository

    /**
     * This and uploadFormAsync may return null instead of a Deferred, so callers must check.
     */
    suspend fun replaceDocumentAsync(
            recordId: String?, name: String?, basedOn: String?, file: File?, fileManager: FileManager?
    ): Deferred<c0_2?>?

    suspend fun deleteRecordAsync(key: String?)
    /**
     * clientId and brand both default to null, so either may be omitted.
     */
    suspend fun nutritionFoodLookupAsync(clientId: String? = null, brand: String? = null): Deferred<Response<out NutritionQuery?>>
    suspend fun nutritionFoodDetailsAsync(mealId: String?): Deferred<Response<out NutritionQuery?>>
    suspend fun uploadDocumentAsync(date: String?, name: String?, title: String?, file: File?, fileManager: FileManager?): Deferred<c0_2?>
    suspend fun updateProfileAsync(individualId: String?, field: String?, value: m_2?)

    /**
     * Declared for Java callers; Kotlin does not force handling this exception.
     */
    @Throws(JSONException::class)
    suspend fun uploadFormAsync(fileManager: FileManager?, file: File?): Deferred<c0_2?>?
}
