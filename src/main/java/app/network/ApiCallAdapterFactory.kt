package app.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.CallAdapter

/**
 * The call adapter that lets the API interfaces return Deferred.
 */
object ApiCallAdapterFactory {
    fun create(): CallAdapter.Factory = CoroutineCallAdapterFactory()
}
