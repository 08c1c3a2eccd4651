package app.api

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * An API with functions that take the URL as an argument instead of a fixed path; the URL can be
 * absolute (e.g. https://example.com/api) or relative to the API root
 * (e.g. integrator/v1/device-bledata).
 */
interface UrlApi {

    /**
     * This returns a plain Call, unlike the rest of the API; the caller must execute or enqueue it
     * and close the ResponseBody.
     */
    @GET
    fun getByUrl(@Url url: String): Call<ResponseBody>

    /**
     * The RequestBody carries its own media type, so the caller chooses the content type.
     */
    @POST
    fun postByUrl(@Url url: String, @Body data: RequestBody): Deferred<Unit>
}
