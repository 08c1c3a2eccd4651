/*
 * Retrofit interface with one call that posts a timeseries reading record and returns the raw JSON
 * reply.
 */
package app.api

import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.dataengine.BelreBexReadingRequest
import kotlinx.coroutines.Deferred
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.POST

interface TimeseriesApi {

    @POST("dataengine/v1/timeseries/")
    fun createTimeseries(@Body request: PostRequest<BelreBexReadingRequest>): Deferred<JsonElement>
}
