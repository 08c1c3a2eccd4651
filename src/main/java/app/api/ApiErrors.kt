/*
 * Turns a failure from an API call into the app's error models. An HttpException has its error
 * body read as text and parsed with Gson into ErrorResponse or LoginErrorResponse. An
 * UnknownHostException gets a synthesized error whose code is AndroidClientUnknownHostException.
 * Any other throwable, or an HTTP body that is absent or not valid JSON, yields null. getErrorCode
 * builds on toErrorResponse and reduces the result to the first error's code.
 */
package app.api

import com.melmenex.myhealth.models.common.Error
import com.melmenex.myhealth.models.common.ErrorResponse
import com.melmenex.myhealth.models.identity.LoginDocuments
import com.melmenex.myhealth.models.identity.LoginError
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import retrofit2.HttpException
import java.net.UnknownHostException

/**
 * With peekToDebug true the body is read through a peeked source, so it can still be read
 * afterwards; false or null reads it with string(), which consumes and closes it.
 */
fun Throwable.toErrorResponse(peekToDebug: Boolean? = false): ErrorResponse? {
    var errorResponse: ErrorResponse? = null
    when (val err = this) {
        is HttpException -> {
            val errorBody = err.response()?.errorBody()
            val errStr = if (peekToDebug == true) {
                errorBody?.source()?.peek()?.readString(Charsets.UTF_8)
            } else {
                errorBody?.string()
            }
            if (errStr != null) {
                try {
                    // Only JsonSyntaxException is caught here, so any other Gson failure still
                    // propagates to the caller.
                    errorResponse = GsonBuilder().create().fromJson(errStr, ErrorResponse::class.java)
                } catch (e: JsonSyntaxException) {
                    // body is not a JSON error document
                }
            }
        }
        is java.net.UnknownHostException -> {
            errorResponse = ErrorResponse(
                    listOf(Error(code = "AndroidClientUnknownHostException"))
            )
        }
    }

    return errorResponse
}

fun Throwable.getErrorCode(): String? {
    // Uses the default consuming read, so the HTTP error body cannot be read again after this
    // call.
    val errorResponse = toErrorResponse()

    // An empty errors list gives null instead of failing on index 0.
    return if (errorResponse != null && errorResponse.errors.isNotEmpty()) {
        errorResponse.errors[0].code
    } else {
        null
    }
}

fun Throwable.toLoginErrorResponse(): LoginErrorResponse? {
    var loginErrorResponse: LoginErrorResponse? = null
    when (val err = this) {
        is HttpException -> {
            val errorBody = err.response()?.errorBody()
            val errStr = errorBody?.string()
            if (errStr != null) {
                try {
                    loginErrorResponse = GsonBuilder().create().fromJson(errStr, LoginErrorResponse::class.java)
                } catch (e: JsonSyntaxException) {
                    // body is not a JSON error document
                }
            }
        }
        is java.net.UnknownHostException -> {
            // Status is fixed at "400" with an empty detail and no documents, so callers only need
            // to check code.
            loginErrorResponse = LoginErrorResponse(
                listOf(
                    LoginError(
                        status = "400",
                        detail = "",
                        code = "AndroidClientUnknownHostException",
                        meta = LoginDocuments(documents = listOf())
                    )
                )
            )
        }
    }

    return loginErrorResponse
}
