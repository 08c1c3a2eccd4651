/*
 * Wraps ApiErrorDetails in an Event envelope whose app, company, flavor, league, version and
 * timestamp come from an EventProvider.
 */
package com.melmenex.myhealth.models.analytics

data class ApiErrorEvent constructor
(
    override val app:String,
    override val company:String,
    val details:ApiErrorDetails,
    override val flavor:String,
    override val league:String,
    override val level:String = "ERROR",
    override val message:String = "ApiError",
    override val timestamp:String,
    override val traceId:String?,
    override val version:String

) : Event()
{
    companion object
    {
        fun create(provider:EventProvider, details:ApiErrorDetails, traceId:String?) :ApiErrorEvent
        {
            // level and message keep their defaults, so every event built here is ERROR with
            // message ApiError. The timestamp is read from the provider at creation time.
            return ApiErrorEvent(provider.app, provider.company, details, provider.flavor, provider.league, timestamp = provider.timestamp, traceId = traceId, version = provider.version)
        }
    }
}
