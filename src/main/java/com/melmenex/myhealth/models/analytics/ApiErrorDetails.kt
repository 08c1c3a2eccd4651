/*
 * Describes an API failure for analytics by combining request-specific values (code, connection
 * state, error, HTTP code, host, request) with device, locale and user context read from an
 * EventDetailsProvider. The companion factory is where the two sources are merged.
 */
package com.melmenex.myhealth.models.analytics

data class ApiErrorDetails constructor
(
    val code:String,
    val connectionState:String,
    override val deviceModel:String,
    val error:String,
    val httpCode:String,
    val host:String,
    override val individualId:String?,
    override val locale:String,
    override val org:String?,
    override val osVersion:String,
    val request:String,
    override val userId:String?

) : Details()
{
    companion object
    {
        fun create(provider:EventDetailsProvider,
                   code:String,
                   connectionState:String,
                   error:String,
                   httpCode:String,
                   host:String,
                   request:String) : ApiErrorDetails
        {
            // Arguments are positional and must follow the constructor order exactly. Most are
            // Strings, so a swapped pair would still compile.
            return ApiErrorDetails(code,
                connectionState,
                provider.deviceModel,
                error,
                httpCode,
                host,
                provider.individualId,
                provider.locale,
                provider.org,
                provider.osVersion,
                request,
                provider.userId)
        }
    }
}
